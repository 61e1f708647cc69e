/*
 * Sends the typed query when the send control is tapped.
 */
package com.obnevio.ai

import android.view.View

/**
 * 发送控件的点击监听者
 *
 */
internal class ActionClickListener(
        private val activity: PdfAiChatActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.sendQueryFromInput()
    }

}
