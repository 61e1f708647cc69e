/*
 * Hides the search screen's network progress bar on every load-state change, whatever the state,
 * null included.
 */
package com.obnevio.eldaren.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import eldaren.model.LoadState2

class LoadingStateObserver(private val activity: SolviraRoomSearchActivity) : Observer<LoadState2> {
    override fun onChanged(state: LoadState2?) {
        EldarenNetLoadingUtil.dismissProgressBar(activity)
    }
}
