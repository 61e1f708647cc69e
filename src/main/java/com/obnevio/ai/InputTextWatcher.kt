/*
 * Watches the question input and, after each edit, enables or disables the send button and
 * refreshes the character counter. The trimmed text decides the state. Empty or whitespace-only
 * text dims the button to 30% opacity and disables it, and any other text restores full opacity
 * and enables it. The counter update is posted to the count view's message queue, so it runs after
 * the text callback returns.
 */
package com.obnevio.ai

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.eldaren.R
import logging.Logger2

class InputTextWatcher (val activity: PdfAiChatActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString()?.trim()
        if (TextUtils.isEmpty(text)) {
            // disable the send button
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "EVER_AI: disableSend")
            }
            val sendView = activity.findViewById<AppCompatImageView>(R.id.iv_send_question)
            // The button is changed only while it is enabled, so repeated empty edits skip the
            // work.
            if (sendView == null || sendView.isEnabled) {
                activity.findViewById<AppCompatImageView>(R.id.iv_send_question)?.let {
                    it.alpha = 0.3f
                    it.isEnabled = false
                }
            }
            activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.post(InputCountUpdater(activity, 0))
        } else {
            // enable the send button
            val sendView = activity.findViewById<AppCompatImageView>(R.id.iv_send_question)
            // Likewise, the button is re-enabled only while it is disabled, so typing more text
            // does not set it again.
            if (sendView == null || !sendView.isEnabled) {
                if (Logger2.isLoggable(4, null)) {
                    Logger2.log(4, null, null, "EVER_AI: enableSend")
                }
                activity.findViewById<AppCompatImageView>(R.id.iv_send_question)?.let {
                    it.alpha = 1.0f
                    it.isEnabled = true
                }
            }
            // The length is taken from the trimmed text, so leading and trailing spaces are not
            // counted.
            val length = text?.length ?: 0
            activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.post(InputCountUpdater(activity, length))
        }
    }
}
