package com.obnevio.library

import com.obnevio.library.bean.GraphicalStyle
import com.obnevio.library.view.LibraryFilterDialog

class GraphicalStyleLabelProvider(private val fragment: SuggestLibraryFragment) :
    LibraryFilterDialog.LabelProvider<GraphicalStyle> {

    override fun getLabel(obj: GraphicalStyle): String {
        // obj must be a GraphicalStyle; other types throw ClassCastException.
        val res = (obj as GraphicalStyle)
        return fragment.getGraphicalStyleLabel(res)
    }
}
