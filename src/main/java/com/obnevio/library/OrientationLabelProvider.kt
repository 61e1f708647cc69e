/*
 * Supplies filter-dialog labels for orientations by delegating each lookup to
 * SuggestLibraryFragment.getOrientationLabel.
 */
package com.obnevio.library

import com.obnevio.library.bean.Orientation
import com.obnevio.library.view.LibraryFilterDialog

class OrientationLabelProvider(private val fragment: SuggestLibraryFragment) :
    LibraryFilterDialog.LabelProvider<Orientation> {

    override fun getLabel(item: Orientation): String {
        return fragment.getOrientationLabel(item)
    }
}
