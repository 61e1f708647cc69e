/*
 * Shows author search results as a paged list that reloads when the shared query text changes. The
 * query comes from the activity-scoped searchResultViewModel. The fragment-scoped authorViewModel
 * runs search and loadMore, and emits results through resultFlow, which are appended to the
 * adapter. The firstLoad flag defers a search until the fragment is resumed. It is set when the
 * view is created, or when the query changes while the fragment is not resumed, and onResume
 * consumes it through refreshAuthors. Scrolling until the last item is fully visible asks for the
 * next page.
 */
package com.obnevio.discoveryinxiang

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.HomePageActivity
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import com.obnevio.discoveryinxiang.ui.adapter.EverhubSearchAuthorAdapter
import com.obnevio.discoveryinxiang.viewmodel.EverHubNoteSearchAuthorViewModel
import com.obnevio.discoveryinxiang.viewmodel.EverHubSearchResultViewModel
import com.obnevio.eldaren.databinding.FragmentEverhubSearchAuthorBinding
import kotlinx.coroutines.flow.collect
import app.util.AppUtils

class EverHubSearchAuthorFragment : BaseFragment() {

    /**
     * Scoped to this fragment, so its paging state and firstLoad flag are separate from other
     * fragments.
     */
    private val authorViewModel: EverHubNoteSearchAuthorViewModel by viewModels()

    private lateinit var binding: FragmentEverhubSearchAuthorBinding

    /**
     * Scoped to the activity, so every fragment of that activity sees the same queryText.
     */
    private val searchResultViewModel: EverHubSearchResultViewModel by activityViewModels()

    /**
     * Held by the fragment rather than the view, so the same adapter and its items outlive
     * onDestroyView and are reattached to the next RecyclerView.
     */
    private val authorAdapter: EverhubSearchAuthorAdapter by lazy {
        EverhubSearchAuthorAdapter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reassigned on each onCreateView, so after a view is recreated, binding points at the new
        // views.
        binding = FragmentEverhubSearchAuthorBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val linearLayoutManager = LinearLayoutManager(requireContext())
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = authorAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This runs on every scroll-state change, including when scrolling stops. For
                // example, with 20 items, loadMore is called when index 19 is fully visible.
                val position = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (position == authorAdapter.itemCount - 1) {
                    authorViewModel.loadMore()
                }
            }
        })
        binding.recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // The first item gets a 10dp top gap and all later items get 20dp. A view with no
                // adapter position also falls into the 20dp branch.
                val pos = parent.getChildAdapterPosition(view)
                if (pos == 0) {
                    outRect.top = AppUtils.dpToPx(requireContext(), 10f)
                } else {
                    outRect.top = AppUtils.dpToPx(requireContext(), 20f)
                }
            }
        })
        // A tapped author opens that author's home page.
        authorAdapter.setListener(object : EverhubSearchAuthorAdapter.AuthorClickListener {
            override fun onAuthorClick(position: Int, user: EverhubSearchBlogUser) {
                HomePageActivity.startByEncryptedId(requireContext(), user.encryptedUserId, "")
            }
        })

        // Collecting pauses while the fragment is below STARTED. It is tied to the view's
        // lifecycle, not the fragment's.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            authorViewModel.resultFlow.collect {
                // The two values of each emitted pair are passed unchanged to appendAuthors, which
                // adds to the current list rather than replacing it.
                authorAdapter.appendAuthors(it.first, it.second)
            }
        }
        // Makes the first onResume after view creation run a search.
        authorViewModel.firstLoad = true
        // LiveData delivers its current value once the view lifecycle reaches STARTED, which is
        // before onResume. So on first display, isResumed is false, only firstLoad is set, and
        // onResume performs the single search.
        searchResultViewModel.queryText.observe(viewLifecycleOwner, Observer {
            if (isResumed) {
                reloadFromSearch()
            } else {
                authorViewModel.firstLoad = true
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The search runs only when a query change, or a new view, is still pending.
        if (authorViewModel.firstLoad) {
            refreshAuthors()
        }
    }

    override fun onEmptyAction() {
    }

    private fun reloadFromSearch() {
        // 更新界面显示
        refreshAuthors()
    }

    private fun refreshAuthors() {
        // Cleared first so that a later onResume does not repeat the same search.
        authorViewModel.firstLoad = false
        // The list is emptied and scrolled to the top before the new search, so appended results
        // start from an empty list. A null query is searched as an empty string.
        authorAdapter.clearAuthors()
        (binding.recyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        authorViewModel.search(searchResultViewModel.queryText.value ?: "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
