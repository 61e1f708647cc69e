package com.obnevio.library

import com.obnevio.library.bean.Orientation
import com.obnevio.library.view.LibraryFilterDialog

class OrientationLabelProvider(private val fragment: SuggestLibraryFragment) :
    LibraryFilterDialog.LabelProvider<Orientation> {

    override fun getLabel(obj: Orientation): String {
        // obj must be an Orientation; other types throw ClassCastException.
        val res = (obj as Orientation)
        return fragment.getOrientationLabel(res)
    }
}
