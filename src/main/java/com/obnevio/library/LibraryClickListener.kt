package com.obnevio.library

import android.view.View

/** The clear button of the search bar: empties the search and reloads the list. */
internal class LibraryClickListener(private val fragment: MyLibraryFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.clearSearch()
    }
}
