package com.obnevio.eldaren.mine.activity

import android.view.View

/**
 * The export-to-note switch: a tap asks for the opposite of the state it shows.
 */
internal class ExportToYxNoteToggleListener(private val activity: EldarenPreferencesActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.toggleExportToYXNote(!v.isSelected)
    }
}
