/*
 * Turns a switch toggle into the collection setting of the fragment's publish config and clears
 * its default collection. It then reloads config info once the apply call reports 200.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.widget.SwitchChangeListener

class ClipCopyTextSwitchListener(private val fragment: ClipCopyTextFragment) : SwitchChangeListener {

    override fun onSwitchChanged(isSwitch: Boolean) {
        val publishConfig = fragment.publishConfig
        // Nothing happens while publishConfig is null.
        publishConfig?.run {
            publishCollection = isSwitch
            defaultCollectionInfo = null
            fragment.viewModelOf().applyConfigInfo(this) {
                if (it != null && it == 200) {
                    fragment.viewModelOf().loadConfigInfo()
                }
            }
        }
    }
}
