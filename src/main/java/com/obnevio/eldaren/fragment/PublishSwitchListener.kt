/*
 * Applies a publish switch change to the fragment's publish config: it sets publishCollection,
 * clears defaultCollectionInfo, sends the config, and reloads it only on code 200. A null config
 * does nothing.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.widget.SwitchChangeListener

internal class PublishSwitchListener(
    private val fragment: ClipWebFragment
) : SwitchChangeListener {
    override fun onSwitchChanged(open: Boolean) {
        val config = fragment.getPublishConfig()
        config?.apply {
            publishCollection = open
            defaultCollectionInfo = null
            fragment.fetchSettingsViewModel().applyConfigInfo(this) { code ->
                if (code == 200) {
                    fragment.fetchSettingsViewModel().loadConfigInfo()
                }
            }
        }
    }
}
