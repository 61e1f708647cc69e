/*
 * On click, calls the chat activity's scroll-dragging handler.
 */
package com.obnevio.ai

import android.view.View

internal class HideKeyboardClickListener(val activity: PdfAiChatActivity): View.OnClickListener {

    override fun onClick(v: View?) {
        activity.onScrollDragging()
    }
}
