package com.evernote.messaging.notesoverview

import android.app.Activity

object NoteUtils {

    /**
     * True when the quick-note screen was opened with quick_note_type 1, as the detail page does
     * for a note extracted from a selection.
     */
    @JvmStatic
    fun isQuickNote(activity: Activity): Boolean = activity.intent.getIntExtra("quick_note_type", 0) == 1

    /** Title of the note the quick note is extracted from, as the detail page puts it in the intent. */
    @JvmStatic
    fun getExtractFromTitle(activity: Activity): String? = activity.intent.getStringExtra("extractFromTitle")
}
