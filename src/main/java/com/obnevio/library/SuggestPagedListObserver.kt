/*
 * Passes each paged list of third-party materials it observes, null included, to the suggest
 * fragment's materialAdapter through submitList.
 */
package com.obnevio.library

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.obnevio.library.bean.ThirdPartyMaterial

private class SuggestPagedListObserver<T>(
        private val fragment: SuggestLibraryFragment
) : Observer<PagedList<ThirdPartyMaterial>?> {
    override fun onChanged(data: PagedList<ThirdPartyMaterial>?) {
        fragment.materialAdapter.submitList(data)
    }
}
