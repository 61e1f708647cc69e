/*
 * Shows the valid-count view and sets its text from a format string holding the count; a missing
 * view is skipped.
 */
package com.obnevio.ai

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.obnevio.eldaren.R

internal class ValidCountUpdater(val activity: PdfAiChatActivity, private val count: Int): Runnable {

    override fun run() {
        activity.findViewById<AppCompatTextView>(R.id.tv_valid_count)?.isVisible = true
        activity.findViewById<AppCompatTextView>(R.id.tv_valid_count)?.text =
            activity.getString(R.string.amsc_pdf_ai_experience_count, count.toString())
    }
}
