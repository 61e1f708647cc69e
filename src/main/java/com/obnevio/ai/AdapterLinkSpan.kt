/*
 * A clickable text span that passes its text to the adapter's listener when tapped and draws in
 * the adapter's link color with no underline.
 */
package com.obnevio.ai

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class AdapterLinkSpan(private val adapter: PdfAiChatAdapter, private val text: String): ClickableSpan() {
    override fun onClick(widget: View) {
        adapter.listener?.onLinkClick(text)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = adapter.linkColor
        ds.isUnderlineText = false
    }
}
