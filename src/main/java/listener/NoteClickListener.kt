package listener

import android.view.View

/** Told when a note item of a list is clicked, with the note's guid. */
fun interface NoteClickListener {
    fun onNoteClick(view: View, noteGuid: String)
}
