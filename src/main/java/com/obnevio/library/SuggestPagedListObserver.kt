package com.obnevio.library

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.obnevio.library.bean.Material

private class SuggestPagedListObserver<T>(
        private val fragment: SuggestLibraryFragment
) : Observer<PagedList<Material>?> {
    /**
     * Each emitted list, null included, goes to the adapter unchanged.
     */
    override fun onChanged(data: PagedList<Material>?) {
        fragment.materialAdapter.submitList(data)
    }
}
