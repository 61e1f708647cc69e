/*
 * Shows the net loading progress bar on SettingActivity for true; false and null both dismiss it.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil

class SettingLoadingObserver(private val activity: SettingActivity) : Observer<Boolean> {

    override fun onChanged(isLoading: Boolean?) {
        if (isLoading == true) {
            EldarenNetLoadingUtil.showProgressBar(activity)
        } else {
            EldarenNetLoadingUtil.dismissProgressBar(activity)
        }
    }
}
