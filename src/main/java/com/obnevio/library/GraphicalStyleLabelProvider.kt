/*
 * Supplies filter-dialog labels for graphical styles by asking SuggestLibraryFragment to format
 * each one, and keeps no state of its own.
 */
package com.obnevio.library

import com.obnevio.library.bean.GraphicalStyle
import com.obnevio.library.view.LibraryFilterDialog

class GraphicalStyleLabelProvider(private val fragment: SuggestLibraryFragment) :
    LibraryFilterDialog.LabelProvider<GraphicalStyle> {

    override fun getLabel(item: GraphicalStyle): String {
        return fragment.getGraphicalStyleLabel(item)
    }
}
