package com.evernote.ui.cooperation

import model.TrashEntry

/** Orders the trash rows of deleted space notebooks by notebook name, ignoring case. */
class NotebookComparator : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int =
        ((a as TrashEntry).stack ?: "").compareTo((b as TrashEntry).stack ?: "", ignoreCase = true)
}
