/*
 * An observer that shows the network progress bar on the preferences screen for true and dismisses
 * it for false; a non-Boolean value throws at the cast.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

internal class PreferencesLoadingObserver(
    private val activity: EldarenPreferencesActivity
) : Observer<Any> {
    override fun onChanged(it: Any) {
        if (it as Boolean) {
            EldarenNetLoadingUtil.showProgressBar(activity)
        } else {
            EldarenNetLoadingUtil.dismissProgressBar(activity)
        }
    }
}
