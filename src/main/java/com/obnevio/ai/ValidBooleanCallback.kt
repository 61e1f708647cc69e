/*
 * Calls the activity's scroll-to-bottom handler when invoked with true; false does nothing.
 */
package com.obnevio.ai

internal class ValidBooleanCallback(val activity: PdfAiChatActivity) : (Boolean) -> Unit {

    override fun invoke(valid: Boolean) {
        if (valid) {
            activity.scrollToBottomFromViewModel()
        }
    }
}
