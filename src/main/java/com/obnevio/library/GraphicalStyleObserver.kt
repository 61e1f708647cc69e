/*
 * Observes the graphical-style filter and refreshes the suggest screen's graphical button: its
 * text comes from the fragment's label lookup, and its filter styling from bindFilterText.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryFragmentSuggestBinding
import com.obnevio.library.bean.GraphicalStyle

internal class GraphicalStyleObserver<T>(
        private val fragment: SuggestLibraryFragment,
        private val binding: LibraryFragmentSuggestBinding
) : Observer<GraphicalStyle> {
    override fun onChanged(style: GraphicalStyle?) {
        // A null style throws NullPointerException here, so the observed value must never be null.
        style!!
        binding.libraryGraphical.text = fragment.getGraphicalStyleLabel(style)
        // The flag is true only for GraphicalStyle.NO_FILTER; every other style passes false.
        SuggestLibraryFragment.bindFilterText(
                fragment,
                binding.libraryGraphical,
                style == GraphicalStyle.NO_FILTER,
                R.string.library_filter_graphical
        )
    }
}
