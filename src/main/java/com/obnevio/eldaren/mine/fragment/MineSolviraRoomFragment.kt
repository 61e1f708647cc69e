/*
 * Shows the rooms from fetchMineRoom, their statistics and a create entry in a RecyclerView driven
 * by the activity-scoped SolviraRoomViewModel. onViewCreated installs the layout manager and
 * adapter, then binds three observers that push the room list and statistics into the adapter and
 * store the count result in resultCode. Each onResume fetches rooms and statistics again and calls
 * refreshRoom. The create entry's click acts on whatever resultCode holds at that moment.
 */
package com.obnevio.eldaren.mine.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraRoomActivity
import com.obnevio.eldaren.activity.SolviraRoomCreateActivity
import com.obnevio.eldaren.dialog.CreateFailDialog
import com.obnevio.eldaren.mine.adapter.MineSolviraRoomAdapter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel
import com.obnevio.login.LoginUtils

class MineSolviraRoomFragment : EvernoteFragment() {

    /**
     * Scoped to the host activity, so other fragments of that activity share this view model and
     * its LiveData.
     */
    private val viewModel: SolviraRoomViewModel by activityViewModels()

    /**
     * Created lazily without locking; it is reached from onViewCreated, the span lookup and the
     * LiveData observers, all of which run on the main thread.
     */
    internal val adapter by lazy(LazyThreadSafetyMode.NONE) {
        MineSolviraRoomAdapter { _, clickType, info ->
            when (clickType) {
                // room card
                1 -> {
                    EldarenTracker.track {
                        "my_gallery" click "gallery_card" source "mine" action "click"
                    }

                    // A null info still launches the room screen, with an empty guid.
                    SolviraRoomActivity.launch(getHostActivity(), info?.collectionGuid ?: "")
                }
                // create entry
                2 -> {
                    if (resultCode != 200) {
                        viewModel.refreshRoom()
                    }
                    // 4004 opens phone-number management, 6005 shows CreateFailDialog, 200 starts
                    // SolviraRoomCreateActivity, and any other value, including the initial 0,
                    // shows a long toast.
                    when (resultCode) {
                        4004 -> {
                            LoginUtils.startPhoneNumberManagement(mActivity, "eldaren")
                        }
                        6005 -> {
                            CreateFailDialog(mActivity).show()
                        }
                        200 -> {
                            // Nothing starts if the host activity is null.
                            getHostActivity()?.let {
                                it.startActivity(
                                    android.content.Intent(it, SolviraRoomCreateActivity::class.java)
                                )
                            }
                        }
                        else -> {
                            ToastUtils.showText("创建失败", Toast.LENGTH_LONG)
                        }
                    }
                }
            }

        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine_solvira_room, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        viewModel.fetchMineRoom()
        viewModel.fetchMineStatistics()
        viewModel.refreshRoom()
    }

    override fun getFragmentName() = "MineSolviraRoomFragment"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireActivity()
        // Tablets get two columns; despite its name, the variable holds either manager type.
        val linearLayoutManager = if (TabletUtils.isTablet()) {
            GridLayoutManager(context, 2)
        } else {
            LinearLayoutManager(context)
        }

        if (linearLayoutManager is GridLayoutManager) {
            linearLayoutManager.spanSizeLookup = object :GridLayoutManager.SpanSizeLookup(){
                override fun getSpanSize(position: Int): Int {
                    // View type 1 takes one of the two spans, so those cards sit two per row;
                    // every other type spans the full width.
                    return if (adapter.getItemViewType(position) == 1) {
                        1
                    } else {
                        2
                    }
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Bound to viewLifecycleOwner, so the observers detach when the view is destroyed and are
        // not duplicated when it is recreated.
        viewModel.collectionInfosLiveData.observe(
            viewLifecycleOwner,
            MineRoomListObserver(this)
        )

        viewModel.statisticsLiveData.observe(
            viewLifecycleOwner,
            MineStatisticsObserver(this)
        )

        viewModel.countLiveData.observe(
            viewLifecycleOwner,
            MineRoomCodeObserver(this)
        )

        EldarenTracker.sendEvent("my_gallery", "show", null)
        EldarenTracker.track {
            "my_gallery" show "mine" action "show"
        }
    }

    override fun getDialogId() = 0

    /**
     * Stays 0 until countLiveData emits; a create click before then calls refreshRoom and falls
     * into the toast branch.
     */
    var resultCode = 0

}
