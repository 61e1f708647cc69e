/*
 * Turns an integer count into the processing description: the count picks a stage label and a
 * percentage, both go with the fixed time into the graph_processing format string, and the
 * percentage and time are colored green before the text is set on the fragment's description view.
 */
package com.obnevio.jalnolix.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

internal class ProcessingDescObserver<T>(private val fragment: GraphProcessingFragment) : Observer<T> {
    override fun onChanged(value: T) {
        value as Int
        // Below 500 gives 10%, 500 to 999 gives 50%, and 1000 or more gives 80%; for example, 720
        // yields 50%.
        val percentage = if (value < 500) "10%" else if (value in 500..999) "50%" else "80%"
        val level = if (value < 500) fragment.getString(R.string.graph_processing_start) else if (value in 500..999) fragment.getString(R.string.graph_processing_talent)
        else fragment.getString(R.string.graph_processing_king)
        val text = String.format(fragment.getString(R.string.graph_processing), level, percentage, time)
        val processingSpan = SpannableStringBuilder(text)
        // Two span objects are used because setting the same span instance again would move it
        // rather than add a second range.
        val greenSpan1 = ForegroundColorSpan(ContextCompat.getColor(fragment.requireContext(), R.color.new_evernote_green))
        val greenSpan2 = ForegroundColorSpan(ContextCompat.getColor(fragment.requireContext(), R.color.new_evernote_green))
        // indexOf finds only the first match, and a span is set only when that match starts after
        // index 0, so text found at the very start stays uncolored.
        val index1 = processingSpan.indexOf(percentage)
        val index2 = processingSpan.indexOf(time)
        if (index1 > 0) {
            processingSpan.setSpan(greenSpan1, index1, index1 + percentage.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (index2 > 0) {
            processingSpan.setSpan(greenSpan2, index2, index2 + time.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        fragment.requireView().findViewById<AppCompatTextView>(R.id.authorized_processing_desc)
                .apply {
                    this.text = processingSpan
                }
    }

    companion object {
        private const val time: String = "30min"
    }
}
