/*
 * Shows the saved search history as a list and sends taps on its records back to the view model
 * shared by the activity. onViewCreated sets up the RecyclerView with the lazily built adapter and
 * a spacing decoration, then watches historyLiveData and calls loadSearchRecords. Each history
 * update shows or hides the title and clear icon and refreshes the adapter. The adapter's first
 * callback starts a search only when the network is reachable, and its second callback removes the
 * record.
 */
package com.obnevio.eldaren.fragment

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SearchRecordAdapter
import com.obnevio.eldaren.viewmodel.SolviraRoomSearchViewModel

class SolviraRoomSearchRecordFragment : EvernoteFragment() {
    /**
     * These getters look the view up again on each access through requireView(), so they throw if
     * used while the fragment has no view.
     */
    private val tv_history_title get() = requireView().findViewById<View>(R.id.tv_history_title)!!
    private val iv_clear_record get() = requireView().findViewById<View>(R.id.iv_clear_record)!!
    private val rv_history get() = requireView().findViewById<RecyclerView>(R.id.rv_history)!!

    override fun getFragmentName(): String = "SolviraRoomSearchRecordFragment"

    override fun getDialogId(): Int = 0

    private val viewModel by activityViewModels<SolviraRoomSearchViewModel>()

    /**
     * The adapter is built once per fragment instance and is reused when the view is recreated.
     */
    private val searchAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SearchRecordAdapter({ v, record ->
            if (ScreenUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                ToastUtils.showText(getString(R.string.solvira_net_error), Toast.LENGTH_LONG)
            } else {
                viewModel.search(record)
            }
        }, { v, record ->
            viewModel.removeSearchRecord(record)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_room_record, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_history.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(SpacingDecoration())
            adapter = searchAdapter
        }
        iv_clear_record.setOnClickListener(ClearSearchRecordClickListener(this))
        viewModel.historyLiveData.observe(viewLifecycleOwner, Observer {
            // Null emissions are skipped, and an empty list hides both the title and the clear
            // icon.
            it ?: return@Observer
            tv_history_title.isVisible = it.isNotEmpty()
            iv_clear_record.isVisible = it.isNotEmpty()
            if (it.isEmpty()) {
                searchAdapter.clearRecords()
            } else {
                searchAdapter.replaceRecords(it)
            }
        })
        viewModel.loadSearchRecords()
    }

    class SpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // With 3 records, position 2 equals 3 - 1 and gets a 20dp bottom offset, while
            // positions 0 and 1 get none.
            val position = parent.getChildAdapterPosition(view)
            // Only the last record gets extra bottom spacing
            if (position == (parent.adapter?.itemCount ?: 0) - 1) {
                outRect.bottom = UiUtils.dpToPx(20)
            } else {
                outRect.bottom = 0
            }
            // Every item gets a 21dp top offset, whatever its position.
            outRect.top = UiUtils.dpToPx(21)
        }
    }

}
