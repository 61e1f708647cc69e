/*
 * Shows the net loading progress bar on the publish settings activity when the value is true;
 * false dismisses it.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

class PublishSettingsLoadingObserver(private val activity: PublishSettingsActivity) : Observer<Boolean> {

    override fun onChanged(isLoading: Boolean?) {
        // A null value counts as not loading, so it also dismisses the bar.
        if (isLoading == true) {
            EldarenNetLoadingUtil.showProgressBar(activity)
        } else {
            EldarenNetLoadingUtil.dismissProgressBar(activity)
        }
    }

}
