/*
 * Shows a tips screen whose close icon and dismiss button both call finishActivity, and whose
 * first paragraph has one substring tinted with a highlight color.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R

class EldarenTipsFragment : EvernoteFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_archive_tips, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { finishActivity() }
        requireView().findViewById<TextView>(R.id.btn_dismiss).setOnClickListener { finishActivity() }

        // The green string must appear inside this paragraph in every locale, since indexOf gives
        // -1 otherwise and setSpan rejects a negative start.
        val text1 = getString(R.string.eldaren_archive_tips_content_1)
        val greenSpan = ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.bg_collection_tag_highlight))
        val spannableString = SpannableStringBuilder(text1)
        val greenText = getString(R.string.eldaren_archive_tips_content_1_green)
        val greenStart = text1.indexOf(greenText)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the range from taking the
        // color.
        spannableString.setSpan(greenSpan, greenStart, greenStart + greenText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tv_tips_one).setText(spannableString)
    }

    override fun getFragmentName(): String {
        return "EldarenTipsFragment"
    }

    override fun getDialogId(): Int {
        return 0
    }

}
