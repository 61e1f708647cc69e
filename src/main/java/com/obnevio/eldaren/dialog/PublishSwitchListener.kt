/*
 * When the publish switch toggles, updates the inner dialog's publish config, clears its default
 * collection and submits the config; only a 200 result reloads it.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.HomeAddWeblinkController.InnerDialog
import com.obnevio.eldaren.widget.SwitchChangeListener

internal class PublishSwitchListener(private val ownerView: InnerDialog) : SwitchChangeListener {
    override fun onSwitchChanged(isSwitch: Boolean) {
        val info = ownerView.publishConfig
        // If no config has been loaded yet, the toggle is ignored.
        if (info != null) {
            info.publishCollection = isSwitch
            info.defaultCollectionInfo = null
            ownerView.viewModel.applyConfigInfo(info) { code: Int? ->
                if (code != null && code == 200) {
                    ownerView.viewModel.loadConfigInfo()
                }
            }
        }
    }
}
