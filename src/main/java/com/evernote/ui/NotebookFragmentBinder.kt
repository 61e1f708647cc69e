package com.evernote.ui

import com.evernote.ui.notebook.NotebookFragment

/**
 * Implemented by components that bind to a NotebookFragment.
 */
interface NotebookFragmentBinder {
    fun bindNotebookFragment(fragment: NotebookFragment)
}
