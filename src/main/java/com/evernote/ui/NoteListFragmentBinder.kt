package com.evernote.ui

/**
 * Implemented by components that bind to a NoteListFragment.
 */
interface NoteListFragmentBinder {
    fun bindFragment(fragment: NoteListFragment)
}
