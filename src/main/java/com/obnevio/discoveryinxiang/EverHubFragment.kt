/*
 * Hosts a horizontal strip of channel tabs above a container in which one child fragment per
 * channel is shown at a time. Taps on the strip and emissions of selectionLiveData from the shared
 * AllChannelViewModel both go through switchChannel. switchChannel hides the current child and
 * either shows the existing fragment tagged with the target id or adds a new one, sliding left or
 * right by tab position. recentIdsLiveData emissions drop channel fragments through
 * removeChannelFragments, which finds them by the same tag as switchChannel. onActivityCreated
 * wires every observer after onCreateView has set binding, then fetches channels and shows the
 * default channel at tab 0.
 */
package com.obnevio.discoveryinxiang

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.model.AllChannel
import com.obnevio.discoveryinxiang.model.AllChannelBean
import com.obnevio.discoveryinxiang.model.CategoryInfo
import com.obnevio.discoveryinxiang.ui.CustomLayoutManager
import com.obnevio.discoveryinxiang.ui.adapter.ChannelAdapter
import com.obnevio.discoveryinxiang.viewmodel.AllChannelViewModel
import com.obnevio.discoveryinxiang.viewmodel.NotifyItem
import com.obnevio.discoveryinxiang.viewmodel.SelectedItem
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.EverhubHomepageBinding
import com.obnevio.rxbus.RxBusSubscribe
import bus.RxBus as EventBus
import text2.AppUtils2

class EverHubFragment : BaseFragment() {

    /**
     * Set in onCreateView and null before it, which is why most calls reach the views through safe
     * calls.
     */
    private var binding: EverhubHomepageBinding? = null

    /** The channel fragment shown now. */
    private var shownFragment: androidx.fragment.app.Fragment? = null

    private fun getCurrentFragment() = shownFragment

    private fun setCurrentFragment(fragment: androidx.fragment.app.Fragment?) {
        shownFragment = fragment
    }

    companion object {
        const val DEFAULT_ID = 0

        /**
         * Builds one transaction that removes the child fragment found under the tag of each id;
         * ids with no such fragment are skipped. It commits with commitAllowingStateLoss, so it
         * does not throw if the fragment's state is already saved.
         */
        fun removeChannelFragments(fragment: EverHubFragment, ids: ArrayList<Int>) {
            val transaction = fragment.childFragmentManager.beginTransaction()
            ids.forEach {
                fragment.fragmentTag(it).apply {
                    val curFragment = fragment.childFragmentManager.findFragmentByTag(this)
                    if (curFragment != null) {
                        transaction.remove(curFragment)
                    }
                }
            }
            transaction.commitAllowingStateLoss()
        }

        fun getBinding(fragment: EverHubFragment): EverhubHomepageBinding? {
            return fragment.binding
        }
    }

    /**
     * For example, id 12 gives "obnevio:12". switchChannel and removeChannelFragments both find
     * fragments by this tag, so they must build it the same way.
     */
    private fun fragmentTag(id: Int) = "obnevio:" + id

    /**
     * Replaces the adapter's whole category list with each emission; the cast checks only for
     * ArrayList, not for the element type.
     */
    @Suppress("UNCHECKED_CAST")
    private class ChannelListObserver<T> constructor(private val adapter: ChannelAdapter) :
        Observer<T> {
        override fun onChanged(t: T?) {
            adapter.categories = t as ArrayList<CategoryInfo>
        }
    }

    /**
     * Redraws a single tab when a reminder changes.
     */
    @Suppress("UNCHECKED_CAST")
    private class ChannelItemObserver<T> constructor(private val adapter: ChannelAdapter) :
        Observer<T> {
        override fun onChanged(t: T?) {
            (t as NotifyItem).run {
                // Positions coming from the all-channel list are shifted by one, the same offset
                // the scroll listener applies for the header at adapter position 0; fromAllChannel
                // with position 2 redraws item 3.
                if (fromAllChannel) {
                    adapter.notifyItemChanged(position + 1)
                } else {
                    adapter.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Shows the fragment for channel id at tab position; position 0 always gets an
     * EverHubRecommendFragment, whatever the id.
     */
    fun switchChannel(
        id: Int,
        position: Int,
        @IdRes containerId: Int,
        viewModel: AllChannelViewModel
    ) {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        // For a non-default id, addRecent may return another id; the fragment tagged with that id
        // is removed in the same transaction.
        if (id != viewModel.defaultId) {
            viewModel.addRecent(id)?.apply {
                fragmentTag(this).apply {
                    val curFragment = fm.findFragmentByTag(this)
                    if (curFragment != null) {
                        transaction.remove(curFragment)
                    }
                }
            }
        }
        var curFragment = fm.findFragmentByTag(fragmentTag(id))
        getCurrentFragment()?.let {
            // Tab position of the channel shown now; the recommend tab is 0
            val prevFragmentId =
                if (it is EverHubRecommendFragment) {
                    0
                } else {
                    // Maps the shown channel back to its tab: its key_id's index in mineIds plus
                    // one, because tab 0 is the recommend tab. With mineIds [5, 9, 12] and id 9
                    // shown, this gives 2. An id not in mineIds stays -1.
                    var id =
                        (it as EverHubChannelFragment).arguments?.getInt("key_id") ?: DEFAULT_ID
                    id = viewModel.mineIds.indexOf(id)
                    if (id == -1) id else ++id
                }
            // Tapping the tab already shown returns without committing, so any removal queued
            // above is dropped and shownFragment is unchanged.
            if (position == prevFragmentId) {
                return
            }
            // Moving to a higher tab slides the new fragment in from the right, and moving to a
            // lower tab from the left; on the first call nothing is shown yet, so no animation is
            // set.
            if (prevFragmentId < position) {
                transaction.setCustomAnimations(R.anim.frag_slide_right_in, R.anim.frag_slide_left_out)
            } else {
                transaction.setCustomAnimations(R.anim.frag_slide_left_in, R.anim.frag_slide_right_out)
            }
        }
        if (curFragment == null) {
            getCurrentFragment()?.let {
                transaction.hide(it)
            }
            val target = if (position == 0) {
                EverHubRecommendFragment()
            } else {
                EverHubChannelFragment().apply {
                    arguments = Bundle().apply {
                        putInt("key_id", id)
                    }
                }
            }
            // Fragments are tagged by channel id, not by position, so the same channel is found
            // again after its tab moves.
            transaction.add(containerId, target, fragmentTag(id))
            curFragment = target
        } else {
            getCurrentFragment()?.let {
                transaction.hide(it)
            }
            transaction.show(curFragment)
        }
        transaction.commitAllowingStateLoss()
        // Updated only after a commit, so it always names the fragment the last committed
        // transaction showed.
        setCurrentFragment(curFragment)
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun openAllChannel(everHubBean: AllChannelBean) {
        EventBus.getInstance().post(AllChannel(true))
    }

    override fun onActivityCreated(state: Bundle?) {
        super.onActivityCreated(state)
        // Scoped to mActivity, so this fragment shares one view model instance with other
        // fragments of the same activity.
        val viewModel = ViewModelProvider(mActivity).get(AllChannelViewModel::class.java)
        val layoutManager = CustomLayoutManager(Evernote.getEvernoteApplicationContext(), RecyclerView.HORIZONTAL, false)
        binding?.tags?.layoutManager = layoutManager
        val adapter = ChannelAdapter()
        adapter.listener = object : ChannelAdapter.OnChannelClickListener {
            // A tap switches the channel, scrolls and highlights the tab, clears a showing
            // reminder, and sends a click event. It then hands the selection to the view model.
            // The default id stands in when the tab has no CategoryInfo.
            override fun onItemClick(position: Int, categoryInfo: CategoryInfo?) {
                switchChannel(
                    categoryInfo?.id ?: viewModel.defaultId,
                    position,
                    R.id.frag_container,
                    viewModel
                )
                layoutManager.smoothScrollToPosition(getBinding(this@EverHubFragment)?.tags, RecyclerView.State(), position)
                adapter.selectedPosition = position
                if (categoryInfo != null) {
                    if (categoryInfo.getShowReminder()) {
                        viewModel.setReminder(categoryInfo, true, position, false)
                    }
                    val properties = HashMap<String, String>()
                    properties["userid"] = account.userId.toString()
                    properties["channelid"] = categoryInfo.id.toString()
                    properties["order"] = position.toString()
                    Tracker.trackEvent("discover", "channel", "channel_button_click", null, properties)
                }
                viewModel.updateSelection(position, categoryInfo)
            }
        }
        binding?.tags?.adapter = adapter
        // Gives the first tab a 20dp left inset, and every tab a 10dp gap on its right.
        binding?.tags?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                var position = parent.getChildAdapterPosition(view)
                if (position == 0) {
                    outRect.set(
                        AppUtils2.dpToPx(Evernote.getEvernoteApplicationContext(), 20f),
                        0,
                        AppUtils2.dpToPx(Evernote.getEvernoteApplicationContext(), 10f),
                        0
                    )
                } else {
                    outRect.set(
                        0,
                        0,
                        AppUtils2.dpToPx(Evernote.getEvernoteApplicationContext(), 10f),
                        0
                    )
                }
            }
        })
        viewModel.mineChannelsLiveData.observe(viewLifecycleOwner, ChannelListObserver(adapter))
        viewModel.hasReminder.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                val hasReminder = t as Boolean
                // The red dot is shown while hasReminder is true.
                binding!!.redDot.visibility = if (hasReminder) View.VISIBLE else View.GONE
            }

        })
        viewModel.reminderEvent.observe(viewLifecycleOwner, ChannelItemObserver(adapter))
        // Selections made elsewhere through the view model take the same path as a tap: scroll,
        // highlight, then switchChannel, without tracking or reminder handling.
        viewModel.selectionLiveData.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                val item = t as SelectedItem
                binding?.run {
                    val layoutManager0 = this@run.tags.layoutManager as CustomLayoutManager
                    layoutManager0.smoothScrollToPosition(binding?.tags, RecyclerView.State(), item.position)
                }
                adapter.selectedPosition = item.position
                switchChannel(
                    item.categoryId,
                    item.position,
                    R.id.frag_container,
                    viewModel
                )
            }
        })
        // Every emission of refreshing calls register; the bus alone decides what happens on a
        // repeat registration.
        viewModel.refreshing.observe(viewLifecycleOwner, object : Observer<Any> {
            override fun onChanged(t: Any?) {
                EventBus.getInstance().register(this@EverHubFragment)
            }
        })
        // Each emitted list of ids has its channel fragments removed from this fragment's
        // children.
        viewModel.recentIdsLiveData.observe(viewLifecycleOwner, object : Observer<Any> {
            @Suppress("UNCHECKED_CAST")
            override fun onChanged(t: Any?) {
                val ids = t as ArrayList<Int>
                removeChannelFragments(this@EverHubFragment, ids)
            }
        })
        binding?.allChannel?.setOnClickListener(clickListener)
        binding?.tagsHeader?.setOnClickListener(clickListener)
        binding?.tags?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Reports each visible channel once; adapter position 0 is the header
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val categories = adapter.categories
                if (categories.size == 0) {
                    return
                }
                val lm = recyclerView.layoutManager as LinearLayoutManager
                var from = lm.findFirstVisibleItemPosition()
                val to = lm.findLastVisibleItemPosition()
                // Starting at 1 when the header is visible skips it, and i - 1 turns an adapter
                // position into a list index. With items 0 to 4 visible, categories 0 to 3 are
                // checked. hasTrace makes each CategoryInfo report only once.
                for (i in (if (from == 0) 1 else from)..to) {
                    val categoryInfo = categories[i - 1]
                    if (!categoryInfo.hasTrace) {
                        categoryInfo.hasTrace = true
                        val properties = HashMap<String, String>()
                        properties["userid"] = account.userId.toString()
                        properties["channelid"] = categoryInfo.id.toString()
                        properties["order"] = i.toString()
                        Tracker.trackEvent("discover", "channel", "channel_button_show", null, properties)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }

        })
        // Shows the default channel right away as the recommend fragment at tab 0, while the
        // channel list loads.
        viewModel.fetchAllChannelInfo(false)
        switchChannel(viewModel.defaultId, 0, R.id.frag_container, viewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without a parent; setLifecycleOwner lets the binding's LiveData expressions
        // follow this fragment.
        binding = EverhubHomepageBinding.inflate(inflater)
        binding?.setLifecycleOwner(this)
        return binding?.root
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().unregister(this)
        // Also clears the sticky AllChannelBean the bus is holding.
        EventBus.getInstance().removeSticky(AllChannelBean::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEmptyAction() = Unit

    /**
     * The tags header opens EverhubTagsActivity and logs a tag-page event. all_channel posts
     * AllChannel(true) and logs a collect click.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tags_header -> {
                    with(v.context) { startActivity(Intent(this, EverhubTagsActivity::class.java)) }
                    val properties = HashMap<String, String>()
                    properties["source"] = "hometop"
                    Tracker.trackEvent(
                        "discover",
                        "shitang_tag",
                        "show_tagpage", null, properties
                    )
                }
                R.id.all_channel -> {
                    EventBus.getInstance().post(AllChannel(true))
                    val properties = HashMap<String, String>()
                    properties["userid"] = account.userId.toString()
                    Tracker.trackEvent(
                        "discover",
                        "channel",
                        "channel_collect_click", null, properties
                    )
                }
            }
        }
    }
}
