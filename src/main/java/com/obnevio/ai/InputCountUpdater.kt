/*
 * Writes the input length into the activity's count view, formatted against a fixed limit of 200.
 */
package com.obnevio.ai

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.eldaren.R

internal class InputCountUpdater(val activity: PdfAiChatActivity, val count: Int): Runnable {

    override fun run() {
        // A negative count is shown as 0.
        val tip = activity.getString(R.string.format_count, if(count < 0) 0 else count, 200)
        // At 200 or more, the text before the first slash turns red; if the formatted text has no
        // slash, plain text is shown instead.
        if (count >= 200) {
            val builder = SpannableStringBuilder(tip)
            var idx = builder.indexOf('/')
            if (idx != -1) {
                val color = ForegroundColorSpan(Color.RED)
                builder.setSpan(color, 0, idx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.text = builder
                return
            }
        }
        activity.findViewById<AppCompatTextView>(R.id.tv_input_count)?.text = tip
    }
}
