/*
 * Opens the fragment's sort dialog when the list's sort button is tapped.
 */
package com.obnevio.library

import android.view.View

internal class SortButtonClickListener(private val adapter: MyLibraryFragment.MaterialListAdapter) : View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.fragment.showSortDialog()
    }
}
