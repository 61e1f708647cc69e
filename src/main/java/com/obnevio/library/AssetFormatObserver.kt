/*
 * Keeps the suggest screen's asset-format filter text in step with the observed format. It writes
 * the fragment's label for the format, then lets the fragment style the view, passing whether the
 * format is NO_FILTER.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.LibraryFragmentSuggestBinding
import com.obnevio.library.bean.AssetFormat

internal class AssetFormatObserver<T>(private val fragment: SuggestLibraryFragment, private val binding: LibraryFragmentSuggestBinding) : Observer<T> {

    override fun onChanged(t: T) {
        // The observed value is cast to AssetFormat, so the LiveData must carry that type.
        val format = t as AssetFormat
        binding.libraryAssetFormat.text = fragment.getAssetFormatLabel(format)
        SuggestLibraryFragment.bindFilterText(
                fragment,
                binding.libraryAssetFormat,
                format == AssetFormat.NO_FILTER,
                R.string.library_filter_asset_format
        )
    }

}
