/*
 * Mirrors each observed ColorType into the libraryColor view of the suggest binding: the fragment
 * supplies the label text, then the static bindFilterText helper finishes styling that view.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryFragmentSuggestBinding
import com.obnevio.library.bean.ColorType

class ColorTypeObserver constructor(private val fragment: SuggestLibraryFragment,
    private val binding: LibraryFragmentSuggestBinding) : Observer<ColorType> {

    override fun onChanged(colorType: ColorType) {
        binding.libraryColor.text = fragment.getColorTypeLabel(colorType)
        // The flag passed here is true only for NO_FILTER.
        SuggestLibraryFragment.bindFilterText(fragment, binding.libraryColor, colorType == ColorType.NO_FILTER,
            R.string.library_filter_color)
    }
}
