/*
 * Clear button handler: empties the search field, if the fragment has bound it.
 */
package com.obnevio.library.search

import android.view.View

class ClearClickListener(private val fragment: LibrarySearchFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.searchEditText?.setText("")
    }

}
