package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.R
import com.obnevio.eldaren.dialog.TipsDialog

/**
 * Explains, in a tips dialog with a single button, what exporting items to notes does.
 */
internal class EldarenExplainClickListener(private val activity: EldarenPreferencesActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        TipsDialog(activity, null).bindTexts(
            "",
            activity.getString(R.string.export_to_note_statement),
            null,
            activity.getString(R.string.got_it)
        )
    }
}
