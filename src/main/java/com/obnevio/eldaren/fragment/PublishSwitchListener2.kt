/*
 * Sends a toggled publish-collection setting to the view model and reloads the config once the
 * apply succeeds.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.mine.bean.PublishConfigInfo
import com.obnevio.eldaren.widget.SwitchChangeListener

internal class PublishSwitchListener2(private val fragment: PicSaveDialogFragment) : SwitchChangeListener {
    override fun onSwitchChanged(isChecked: Boolean) {
        // A toggle made before any config has loaded is ignored.
        val config: PublishConfigInfo = fragment.publishConfig ?: return
        config.publishCollection = isChecked
        // The default collection is cleared on every change, whether the switch turns on or off.
        config.defaultCollectionInfo = null
        fragment.viewModel.applyConfigInfo(config) {
            // Only a result of 200 reloads the config.
            if (it == 200) {
                fragment.viewModel.loadConfigInfo()
            }
        }
    }

}
