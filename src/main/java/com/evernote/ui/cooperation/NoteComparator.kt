package com.evernote.ui.cooperation

import com.evernote.util.ServiceLocator
import model.TrashEntry

/** Orders the trash rows of deleted space notes by note title, ignoring case. */
class NoteComparator : Comparator<Any?> {
    private val helper = ServiceLocator.accountManager().account.noteHelper()

    override fun compare(a: Any?, b: Any?): Int =
        title(a as TrashEntry).compareTo(title(b as TrashEntry), ignoreCase = true)

    private fun title(entry: TrashEntry): String = helper.getNoteTitle(entry.guid, false) ?: ""
}
