package com.evernote.ui

/** Lets another app pick a note (action NOTE_PICKER): the note list in picker mode, returning the picked note. */
class EvernoteNotePickerActivity : EvernoteFragmentActivity() {
    override fun createFragment(): EvernoteFragment = NoteListPickerFragment()
}
