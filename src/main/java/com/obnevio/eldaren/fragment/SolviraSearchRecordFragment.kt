/*
 * Shows the starting state of the search screen: a list of recently viewed collections and a list
 * of past search keys, with a placeholder when both are empty. onViewCreated asks the view model
 * to load both lists, and the observers set in initObserve fill the two adapters and toggle their
 * titles. Each update then calls updateNoDataView. Tapping a history key submits it as a search,
 * its delete action removes that key, and the clear icon empties the whole record list.
 */
package com.obnevio.eldaren.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SearchRecordAdapter
import com.obnevio.eldaren.util.EldarenTracker

class SolviraSearchRecordFragment : SolviraBaseSearchFragment() {

    /**
     * Built once without locking. The first callback submits the tapped key and takes the
     * without-tag flag from pendingIntent, using false when the intent or the extra is missing;
     * the second callback removes that key.
     */
    private val adapterDelegate by lazy(LazyThreadSafetyMode.NONE) { SearchRecordAdapter({ _, key ->
        EldarenTracker.sendEvent("search_self", "search_history_click", "search_front")
        searchViewModel.submitSearch(key, pendingIntent?.getBooleanExtra("search_is_search_without_tag", false) ?: false)
    }, { _, key -> searchViewModel.removeSearchRecord(key) }) }

    private val historyAdapter get() = adapterDelegate

    override val layoutId get() = R.layout.fragment_search_record

    override fun initObserve() {
        searchViewModel.solviraListLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val isShowTitle = it.isNotEmpty()
                requireView().findViewById<TextView>(R.id.tv_collect_title).visibility = if (isShowTitle) View.VISIBLE else View.GONE
                // An empty list only hides the title, and the adapter keeps whatever it already
                // held.
                if (isShowTitle) {
                    adapter.setKollections(it)
                }
                updateNoDataView(this)
            }
        })

        searchViewModel.searchRecordsLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val isShowTitle = it.isNotEmpty()
                requireView().findViewById<TextView>(R.id.tv_history_title).visibility = if (isShowTitle) View.VISIBLE else View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.iv_clear_record).visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
                if (it.isEmpty()) {
                    historyAdapter.clearRecords()
                }
                else {
                    historyAdapter.replaceRecords(it)
                }
                updateNoDataView(this)
            }
        })
    }

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rv_history).run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(HistoryItemSpacingDecoration())
            adapter = historyAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.rv_collect).run {
            // Item animations are turned off for the collection list.
            itemAnimator = null
            layoutManager = createLayoutManager()
            adapter = this@SolviraSearchRecordFragment.adapter
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_clear_record).setOnClickListener {
            EldarenTracker.sendEvent("search_self", "delete_history_click", "search_front")
            searchViewModel.run {
                // The list is cleared in place and the same object is posted, so the records
                // observer hides the history title and the clear icon and empties the adapter.
                searchRecords.clear()
                searchRecordsLiveData.postValue(searchRecords)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        searchViewModel.loadRecentlyViewedList()
        searchViewModel.loadSearchRecords()
    }

    companion object {
        fun updateNoDataView(fragment: SolviraSearchRecordFragment) {
            fragment.requireView().findViewById<LinearLayoutCompat>(R.id.ll_no_data).run {
                // The placeholder shows only when both adapters are empty, so 0 collections with 3
                // history keys keeps it hidden.
                val isShow = fragment.adapter.itemCount <= 0 && fragment.historyAdapter.itemCount <= 0
                visibility = if (isShow) View.VISIBLE else View.GONE
            }

            fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_no_data).run {
                text = fragment.getString(R.string.eldaren_no_history_search_tip)
            }
        }
    }
}
