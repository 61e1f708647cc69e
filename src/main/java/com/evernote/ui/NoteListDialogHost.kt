package com.evernote.ui

import com.evernote.client.AbstractAccount

/**
 * A move of the selected notes of [fragment] that a dialog asks the user to confirm. Its values
 * are those of [NoteListFragment.moveNotes]: [FirstDialogClickListener] drops the selection,
 * [SecondDialogClickListener] makes the move.
 */
class NoteListDialogHost(
    val fragment: NoteListFragment,
    val fromAccount: AbstractAccount?,
    val toAccount: AbstractAccount?,
    /** List position -> note guid of the selected notes. */
    val selectedNoteGuids: HashMap<Int, String>,
    val copy: Boolean,
    val toNotebook: String?,
    val toStack: String?,
    val tagMode: Boolean,
    val tagName: String?
)
