package com.evernote.ui.search

/**
 * A screen that can host the search bar: whether it offers search, and being told when the search
 * bar is dismissed.
 */
interface SearchListener {

    fun isSearchSupported(): Boolean

    fun onSearchDismissed()
}
