/*
 * Passes the sort order picked in SortMaterialDialog straight to MyLibraryFragment.onSortChanged
 * and ignores the dialog view argument.
 */
package com.obnevio.library

import android.view.View
import app.library.SortOrder
import com.obnevio.library.view.SortMaterialDialog

internal class SortOrderSelectedListener(private val fragment: MyLibraryFragment) :
    SortMaterialDialog.OnSortOrderSelectedListener {

    override fun onSortOrderSelected(
        dialog: View,
        sortOrder: SortOrder
    ) {
        fragment.onSortChanged(sortOrder)
    }
}
