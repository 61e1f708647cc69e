/*
 * Re-enables the chat input when a value of true arrives and the screen allows sending. A value of
 * false never disables it.
 */
package com.obnevio.ai

import androidx.lifecycle.Observer

/**
 * 启用状态的观察者
 *
 */
internal class EnabledObserver(
        private val activity: PdfAiChatActivity
) : Observer<Boolean> {
    override fun onChanged(enabled: Boolean) {
        if (activity.isSendEnabled()) {
            if (enabled) {
                activity.setEditTextEnabled(enabled)
            }
        }
    }

}
