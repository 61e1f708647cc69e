/*
 * Shows two flexbox channel lists, a collected list and an other-channels list, backed by an
 * AllChannelViewModel scoped to the host activity. Item taps move a channel between the two
 * adapters and tell the ViewModel to save or remove it. The second action opens the channel's
 * topic list. In edit mode the collected list can be reordered by long-press drag, and a drag that
 * ends somewhere other than where it began is tracked as a move event. LiveData changes reach the
 * adapters and the binding through observer objects bound to the view lifecycle.
 */
package com.obnevio.discoveryinxiang

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.evernote.client.tracker.Tracker
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.discoveryinxiang.ui.adapter.EverHubAllChannelAdapter
import com.google.android.flexbox.FlexboxLayoutManager
import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.ActivityEverhubAllChannelBinding

class EverHubAllChannelFragment : BaseFragment() {
    /**
     * Assigned in onCreateView, so the touch callback and item listener must not run before the
     * view has been created.
     */
    private lateinit var mViewModel: AllChannelViewModel
    /**
     * Created on first use by getProgressDialog and reused after that.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Adapter position where the current drag started. clearView compares it with the final
     * position.
     */
    private var selectedPosition: Int = DEFAULT_POSITION

    /**
     * Lazy holders give every caller of collectedAdapter and channelAdapter the same adapter
     * instance.
     */
    private val collectedAdapterLazy = lazy { EverHubAllChannelAdapter(true) }
    private val channelAdapterLazy = lazy { EverHubAllChannelAdapter(false) }

    /**
     * Supports dragging only; swipe flags are 0, and onSwiped does nothing.
     */
    private val itemTouchCallback = object : ItemTouchHelper.Callback() {
        override fun onMove(
            recyclerView: RecyclerView,
            start: RecyclerView.ViewHolder,
            end: RecyclerView.ViewHolder
        ): Boolean {
            // FLAG_IGNORE_VIEW_SETTING makes the haptic pulse fire on each move step even if the
            // view has haptics turned off.
            end.itemView.performHapticFeedback(
                HapticFeedbackConstants.LONG_PRESS,
                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
            )
            val startPosition = start.bindingAdapterPosition
            val endPosition = end.bindingAdapterPosition
            // The adapter is reordered first; the returned edit-mode flag then tells
            // ItemTouchHelper whether the move counts.
            collectedAdapter().moveChannel(startPosition, endPosition)
            // The !! throws if editMode has not been given a value yet.
            return mViewModel.editMode.value!!
        }

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // All four directions are allowed because flexbox wraps the chips across rows, so a
            // target can sit beside or above the dragged item.
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or
                ItemTouchHelper.RIGHT
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
            // ItemTouchHelper passes null when the drag is released, and this guard keeps the
            // recorded start position.
            if (viewHolder != null) {
                selectedPosition = viewHolder.bindingAdapterPosition
            }
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val endPosition = viewHolder.bindingAdapterPosition
            // -1 is RecyclerView.NO_POSITION. For example, a drag from 2 to 5 gives
            // selectedPosition 2 and endPosition 5, so the channel at index 5 of mineChannels is
            // tracked.
            if (selectedPosition != endPosition && endPosition != -1) {
                //表示顺序变更过
                val list = mViewModel.mineChannels.value
                // The channel id falls back to 0 when mineChannels has no value.
                val movePos = list?.get(endPosition)?.id ?: 0
                val token = mutableMapOf<String, String>()
                token["userid"] = account.userId.toString()
                token["channelid"] = movePos.toString()
                Tracker.trackEvent("discover", "channel", "collect_page_move", null, token)
            }
            // Resets the start position so the next drag is judged on its own.
            selectedPosition = DEFAULT_POSITION
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

        // A long press starts a drag only while edit mode is on.
        override fun isLongPressDragEnabled(): Boolean {
            return mViewModel.editMode.value!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ActivityEverhubAllChannelBinding.inflate(inflater)
        // Scoping to the activity keeps channel state across fragment view re-creation and shares
        // it with anything else that uses the same activity scope.
        mViewModel = ViewModelProvider(mActivity).get(AllChannelViewModel::class.java)
        // Channels are fetched only while the ViewModel has no default data, so re-showing the
        // fragment does not fetch again.
        if (mViewModel.isDefaultEmpty()) {
            mViewModel.fetchAllChannelInfo(true)
        }
        // Data-binding expressions that read LiveData need a lifecycle owner before they update.
        binding.lifecycleOwner = this.viewLifecycleOwner
        binding.viewModel = mViewModel
        binding.myChannelList.apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = collectedAdapter()
        }.also {
            // The touch helper is attached only to the collected list, so the other list cannot be
            // dragged.
            ItemTouchHelper(itemTouchCallback).attachToRecyclerView(it)
        }
        binding.otherChannelList.apply {
            layoutManager = FlexboxLayoutManager(context)
            adapter = channelAdapter()
        }
        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and do not stack up when the view is created again.
        mViewModel.editMode.observe(this.viewLifecycleOwner, ChannelEditObserver(this, binding))
        mViewModel.mineChannels.observe(this.viewLifecycleOwner, ChannelListObserver(this))
        mViewModel.otherChannels.observe(this.viewLifecycleOwner, ChannelAdapterObserver(this))
        mViewModel.reminderEvent.observe(this.viewLifecycleOwner, AllChannelNotifyObserver(this))
        mViewModel.emptyStates.observe(this.viewLifecycleOwner, AllChannelEmptyStateObserver(this, binding))
        mViewModel.loadState.observe(this.viewLifecycleOwner, AllChannelSaveErrorObserver(this))
        mViewModel.fetchState.observe(this.viewLifecycleOwner, AllChannelNetErrorObserver(this, binding))
        // One listener serves both adapters, and the isMine argument tells the two cases apart.
        collectedAdapter().setListener(channelItemListener)
        channelAdapter().setListener(channelItemListener)
        // A page show is tracked on each view creation and again in onHiddenChanged whenever the
        // fragment becomes visible.
        trackPageShow()
        return binding.root
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // The same slide-from-bottom pair is used whatever the transit value is.
        return if (enter) {
            AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        } else {
            AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom)
        }
    }

    private fun trackPageShow() {
        val token = mutableMapOf<String, String>()
        token["userid"] = account.userId.toString()
        Tracker.trackEvent(
            "discover", "channel", "channel_collect_page_show", null, token
        )
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            trackPageShow()
        }
    }

    fun getProgressDialog(): Dialog {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(mActivity)
            // The back key can cancel the dialog, but a touch outside it cannot.
            progressDialog!!.setCancelable(true)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }

        return progressDialog!!
    }

    private val channelItemListener = object : EverHubAllChannelAdapter.ChannelActionListener {
        override fun onItemClick(view: View, position: Int, isMine: Boolean, info: CategoryInfo) {
            val trackRes = if (isMine) {
                // Inserting at the current size appends the channel: with 3 collected channels it
                // goes in at index 3.
                collectedAdapter().insertChannel(collectedAdapter().getChannels().size, info)
                channelAdapter().removeChannel(info)
                mViewModel.saveChannels()
                "collect_page_add"
            } else {
                collectedAdapter().removeChannel(info)
                // In this branch the channel goes to the top of the other list.
                channelAdapter().insertChannel(0, info)
                mViewModel.removeChannel(info)
                "collect_page_delete"
            }
            val token = mutableMapOf<String, String>()
            token["userid"] = account.userId.toString()
            token["channelid"] = info.id.toString()
            Tracker.trackEvent("discover", "channel", trackRes, null, token)
        }

        override fun onRemoveAddClick(
            view: View,
            position: Int,
            isMine: Boolean,
            info: CategoryInfo
        ) {
            // The reminder state is updated only for items that currently show one, before the
            // topic list opens.
            if (info.getShowReminder()) {
                mViewModel.setReminder(info, isMine, position, true)
            }
            val intent = Intent(mActivity, EverhubTopicListActivity::class.java)
            // These extras are read by EverhubTopicListActivity. The category id is passed as a
            // string.
            intent.putExtra("page_type", 4)
            intent.putExtra("category_id", info.id.toString())
            intent.putExtra("category_title", info.name)
            mActivity.startActivity(intent)

            val token = mutableMapOf<String, String>()
            token["userid"] = account.userId.toString()
            token["channelid"] = info.id.toString()
            Tracker.trackEvent(
                "discover",
                "channel",
                "channel_collect_channel_click",
                null,
                token
            )
            Log.e(BaseFragment.logTag(), "onItemClick: $position")
        }
    }

    /**
     * Public, so code holding this fragment gets the same adapter that the lists and callbacks
     * use.
     */
    fun collectedAdapter(): EverHubAllChannelAdapter {
        return collectedAdapterLazy.value
    }

    fun channelAdapter(): EverHubAllChannelAdapter {
        return channelAdapterLazy.value
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * selectedPosition goes back to this value after each drag ends.
         */
        const val DEFAULT_POSITION = 0
    }

    /**
     * The fragment holds nothing extra to release.
     */
    override fun releaseResources() = Unit
}
