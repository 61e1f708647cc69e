package com.obnevio.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import bus.RxBus
import com.obnevio.base.BaseFragment
import com.obnevio.eldaren.R
import com.obnevio.main.bean.MainRxBean
import com.obnevio.rxbus.RxBusSubscribe

/**
 * The main screen's search tab: each tap of the tab opens the search screen (SearchActivity, which hosts the search
 * list: search box, recent and saved searches), as the home screen's search bar does.
 */
class SearchFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_main_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        RxBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    /** The tab's tap (code 3, sticky for the first tap, which is posted before this fragment is made). */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun rxMainTabClickSearch(event: MainRxBean) {
        if (event.code == 3 && event !== lastSearchTap) {
            lastSearchTap = event
            openSearch()
        }
    }

    private companion object {
        /** The tap already handled, so a sticky tap redelivered when the view is made again is not handled twice. */
        private var lastSearchTap: MainRxBean? = null
    }
}
