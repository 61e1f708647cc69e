/*
 * Bottom dialog that lets the user choose an export format for a Solvira item and reports the
 * choice as an integer code to an optional callback. onCreate inflates the layout, makes the close
 * icon and backdrop taps dismiss the dialog, and attaches one listener to each format row. Each of
 * those listeners calls back into one of the pick methods here. The annotated rows are shown and
 * wired only when the item's comment count is positive.
 */
package com.obnevio.eldaren.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import ui.DialogWindowUtil

/**
 * Export format picker. Each pick method dismisses the dialog, then passes its format's code to the
 * callback: 2 to 4 for PDF, HTML and TXT, 5 to 7 for the same three with annotations.
 */
class ExportFormatDialog(activity: AppCompatActivity, private val solvira: Solvira, callback: ((Int) -> Unit)?) : Dialog(activity, R.style.SuperNoteFontStyleBottomDialog) {
    /**
     * Held as a private val so the null checks in the pick methods smart-cast it. When it is null,
     * a pick only dismisses the dialog.
     */
    private val callback: ((Int) -> Unit)?

    init {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog_export_format_more)
        DialogWindowUtil.setWindowColor(this, R.color.penkit_dialog_bg_half_transparent)
        findViewById<View>(R.id.iv_close).setOnClickListener(CloseClickListener(this))
        findViewById<View>(R.id.spaceView).setOnClickListener(SpaceClickListener(this))
        // The plain and annotated sections reuse the same row ids, so each lookup starts from its
        // section container to reach the right row.
        findViewById<View>(R.id.layout_export_format_more).findViewById<View>(R.id.layout_entry_export_format_pdf).setOnClickListener(PdfExportClickListener(this))
        findViewById<View>(R.id.layout_export_format_more).findViewById<View>(R.id.layout_entry_export_format_html).setOnClickListener(HtmlExportClickListener(this))
        findViewById<View>(R.id.layout_export_format_more).findViewById<View>(R.id.layout_entry_export_format_txt).setOnClickListener(TxtExportClickListener(this))
        // A count of zero or less hides the annotated section and leaves its rows without
        // listeners, so codes 5 to 7 cannot be produced.
        if (solvira.commentCount <= 0) {
            findViewById<View>(R.id.layout_export_format_annotation).visibility = View.GONE
        } else {
            findViewById<View>(R.id.layout_export_format_annotation).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_export_format_annotation).findViewById<View>(R.id.layout_entry_export_format_pdf).setOnClickListener(AnnotatedPdfExportClickListener(this))
            findViewById<View>(R.id.layout_export_format_annotation).findViewById<View>(R.id.layout_entry_export_format_html).setOnClickListener(AnnotatedHtmlExportClickListener(this))
            findViewById<View>(R.id.layout_export_format_annotation).findViewById<View>(R.id.layout_entry_export_format_txt).setOnClickListener(AnnotatedTxtExportClickListener(this))
        }
    }

    fun pickPdf() {
        // Dismissing first means the dialog is already closing when the callback receives the
        // code.
        dismiss()
        if (callback != null) {
            callback.invoke(2)
        }
    }

    fun pickHtml() {
        dismiss()
        if (callback != null) {
            callback.invoke(3)
        }
    }

    fun pickTxt() {
        dismiss()
        if (null != callback) {
            callback.invoke(4)
        }
    }

    fun pickAnnotatedPdf() {
        dismiss()
        if (null != callback) {
            callback.invoke(5)
        }
    }

    fun pickAnnotatedHtml() {
        dismiss()
        if (null != callback) {
            callback.invoke(6)
        }
    }

    fun pickAnnotatedTxt() {
        dismiss()
        if (null != callback) {
            callback.invoke(7)
        }
    }
}
