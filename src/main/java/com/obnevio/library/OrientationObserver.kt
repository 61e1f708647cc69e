/*
 * Observes the orientation filter and updates the suggest screen's orientation button text from
 * the fragment's label, then its filter styling through bindFilterText.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryFragmentSuggestBinding
import com.obnevio.library.bean.Orientation

internal class OrientationObserver<T>(
        private val fragment: SuggestLibraryFragment,
        private val binding: LibraryFragmentSuggestBinding
) : Observer<Orientation> {
    override fun onChanged(orientation: Orientation?) {
        // A null orientation throws NullPointerException, so the observed value must never be
        // null.
        orientation!!
        binding.libraryOrientation.text = fragment.getOrientationLabel(orientation)
        // The flag is true only for Orientation.NO_FILTER.
        SuggestLibraryFragment.bindFilterText(
                fragment,
                binding.libraryOrientation,
                orientation == Orientation.NO_FILTER,
                R.string.library_filter_orientation
        )
    }
}
