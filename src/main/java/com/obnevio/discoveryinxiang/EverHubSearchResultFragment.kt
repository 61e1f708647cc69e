/*
 * Shows search results as tabs over a pager with swiping turned off, and takes new search keys.
 * The binding is inflated in onCreateView and wired in onViewCreated; submitSearch then saves the
 * key to history for the current account and sets it as the view model's query.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchResultPagerAdapter
import com.obnevio.discoveryinxiang.util.SearchHistoryStore
import com.obnevio.discoveryinxiang.viewmodel.EverHubSearchResultViewModel
import com.obnevio.eldaren.databinding.FragmentEverhubSearchResultBinding

class EverHubSearchResultFragment : BaseFragment() {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: FragmentEverhubSearchResultBinding

    /**
     * Scoped to the host activity, so fragments in that activity share this instance.
     */
    private val viewModel: EverHubSearchResultViewModel by activityViewModels()

    /**
     * The cast throws ClassCastException if the host is any other activity.
     */
    private fun clearSearchFocus() {
        (requireActivity() as EverHubNoteSearchActivity).searchInput.clearFocus()
    }

    override fun onFirstVisible() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mBinding = FragmentEverhubSearchResultBinding.inflate(inflater, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.viewPager.setEnabledSwipe(false)
        // Uses the child fragment manager, so the page fragments are nested in this fragment.
        mBinding.viewPager.adapter = EverhubSearchResultPagerAdapter(childFragmentManager)
        // Tabs take their titles and count from the pager adapter set just above.
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager)
        clearSearchFocus()
    }

    fun submitSearch(searchKey: String) {
        SearchHistoryStore.saveSearchKey(getAccount(), searchKey)
        // The query is only updated after the key has been saved to history.
        viewModel.queryText.value = searchKey
        clearSearchFocus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
