package com.evernote.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import com.evernote.ui.helper.NoteListAdapter
import logging.TaggedLogger

/** The note list in picker mode: a tap hands the note back to the caller (NotePickerResultTask) instead of opening it. */
class NoteListPickerFragment : NoteListFragment() {

    /** Delivers the picked note on the main thread. */
    @JvmField
    val pickerHandler = Handler(Looper.getMainLooper())

    /** The list's rows as they were when the note was picked. */
    @JvmField
    var entityHelper: NoteListAdapter? = null

    override fun onItemClick(position: Int, v: View?) {
        entityHelper = noteListAdapter
        // The note's resources are read from the database, so the result is built off the main thread.
        Thread(NotePickerResultTask(this, position)).start()
    }

    companion object {
        @JvmField
        val LOGGER: TaggedLogger = TaggedLogger.forClass(NoteListPickerFragment::class.java)
    }
}
