package com.obnevio.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.ui.search.SearchListFragment
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R

/** The main screen's search tab: holds the search list (search box, recent and saved searches). */
class SearchFragment : BaseFragment() {

    private val searchListFragment by lazy(LazyThreadSafetyMode.NONE) { SearchListFragment() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_main_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addFragment(searchListFragment, R.id.main_search_container)
    }
}
