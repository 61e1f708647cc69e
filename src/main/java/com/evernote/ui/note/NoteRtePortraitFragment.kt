/*
 * Shows a note's collaborators as a horizontal row of overlapping avatars with a count badge, and
 * keeps that row in step with the user lists passed to updatePortraits. Each update compares the
 * incoming list with the adapter's items. New users trigger one profile request each, and the row
 * is rebuilt once all requests have answered. Users who left are put back and then removed, so the
 * RecyclerView animates their exit; otherwise only the badge is refreshed. All adapter changes are
 * posted to the UI thread through runnables that hold the fragment weakly, and for non-history
 * notes a connectivity receiver dims all avatars when the network drops.
 */
package com.evernote.ui.note

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.PortraitDataBean
import com.evernote.widget.PortraitPopupWindowUtil
import com.google.gson.Gson
import com.obnevio.eldaren.R
import network.HttpClient
import app.download.ResponseCallback
import logging.Logger2 as Logger
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

class NoteRtePortraitFragment : EvernoteFragment() {
    interface OnNetworkChangeListener {
        fun onNetworkChanged(available: Boolean)
    }

    internal lateinit var portraitContainer: RelativeLayout
    internal lateinit var portraitRV: RecyclerView
    internal lateinit var layoutManager: RtePortraitLayoutManager
    internal lateinit var adapter: RtePortraitAdapter
    private lateinit var portraitMore: TextView

    /**
     * Both stay null for history notes; the null check on the receiver in onCreateView keeps a
     * recreated view from registering a second receiver.
     */
    private var intentFilter: IntentFilter? = null
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    internal var popupWindow: PopupWindow? = null

    /**
     * Read from the EXTRA_IS_HISTORY_NOTE argument; decides whether the connectivity receiver is
     * registered, and whether onDestroy unregisters it.
     */
    private var isHistoryNote: Boolean? = false

    private lateinit var animator: ObjectAnimator

    /**
     * Overwritten by every updatePortraits call.
     */
    internal var noteGuid: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = inflater.inflate(R.layout.include_note_header_layout_portrait, container, false)

        portraitContainer = contentView.findViewById(R.id.portraitContainer)
        portraitRV = contentView.findViewById(R.id.portraitRV)
        portraitMore = contentView.findViewById(R.id.portraitMore)

        // The popup is built from the adapter's items as they are at click time.
        portraitMore.setOnClickListener {
            popupWindow = PortraitPopupWindowUtil.createPopupWindow(requireContext(), portraitContainer, adapter.items)
        }
        // Fades the badge out and back in over one second; refreshPortraitMore starts it each time
        // the count is shown.
        animator = ObjectAnimator.ofFloat(portraitMore, "alpha", 1.0f, 0.0f, 1.0f)
        animator.duration = 1000
        animator.interpolator = LinearInterpolator()

        layoutManager = RtePortraitLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.HORIZONTAL
        portraitRV.layoutManager = layoutManager
        adapter = RtePortraitAdapter(requireContext())
        portraitRV.adapter = adapter
        // Shows a tip for the tapped avatar; the bounds check drops clicks whose position no
        // longer exists in items.
        adapter.itemClickListener = object : RtePortraitAdapter.OnItemClickListener {
            override fun onAvatarClick(position: Int) {
                adapter.run {
                    if (position in items.indices) {
                        PortraitPopupWindowUtil.createTipPopupWindow(
                            requireContext(),
                            portraitRV.getChildAt(position),
                            items[position]
                        )
                    }
                }
            }
        }
        layoutManager.setListener(PortraitLayoutListener(this))
        // Reverses the drawing order so child 0 is drawn last and sits on top: with 3 children,
        // drawing pass 0 draws child 2 and pass 2 draws child 0.
        portraitRV.setChildDrawingOrderCallback { childCount, i ->
            childCount - 1 - i
        }
        portraitRV.invalidate()

        isHistoryNote = arguments?.getBoolean("EXTRA_IS_HISTORY_NOTE", false)
        if (isHistoryNote != null) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "####### isHistoryNote: $isHistoryNote")
            }
            // Only non-history notes track connectivity; the callback switches the adapter's
            // online flag and rebinds every row.
            if (!isHistoryNote!! && networkChangeReceiver == null) {
                intentFilter = IntentFilter()
                intentFilter?.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                networkChangeReceiver = NetworkChangeReceiver(object : OnNetworkChangeListener {
                    override fun onNetworkChanged(available: Boolean) {
                        adapter.setOnlineEnabled(available)
                        adapter.notifyDataSetChanged()
                    }
                })
                requireActivity().registerReceiver(networkChangeReceiver, intentFilter)
            }
        }
        return contentView
    }

    override fun onDestroy() {
        // Mirrors the registration condition in onCreateView, so only a receiver that was
        // registered is unregistered.
        if (isHistoryNote != null && !isHistoryNote!!) {
            networkChangeReceiver?.let {
                requireActivity().unregisterReceiver(it)
            }
        }
        super.onDestroy()
    }

    /**
     * Splits the incoming list into new, kept and departed users with List.contains, so UserInfo
     * equality decides matches. Example: current [A, B, C] and incoming [B, C, D] give new [D],
     * kept [B, C] and departed [A]; the adapter is left with [B, C], D is fetched, and the prepend
     * then yields [D, B, C].
     */
    @Synchronized
    fun updatePortraits(list: List<UserInfo>, noteGuid: String) {
        this.noteGuid = noteGuid
        // Keeps the old list: the adapter is given a fresh list below rather than having this one
        // changed, so departed users' old positions can still be looked up here.
        val currentList = adapter.items
        val needRequestList = ArrayList<UserInfo>()
        for (user in list) {
            if (!currentList.contains(user)) {
                needRequestList.add(user)
            }
        }
        val intersectList = ArrayList<UserInfo>()
        for (user in currentList) {
            if (list.contains(user)) {
                intersectList.add(user)
            }
        }
        val needDeleteList = ArrayList<UserInfo>()
        for (user in currentList) {
            if (!list.contains(user)) {
                needDeleteList.add(user)
            }
        }
        val deleteData: MutableList<UserInfo> = ArrayList()
        deleteData.addAll(intersectList)
        // Replaced without any notify call; the runnables below issue the notifications that bring
        // the view in line.
        adapter.items = deleteData
        // New users take priority: when there are any, departed users leave only through the
        // assignment above, with no removal animation.
        if (needRequestList.isNotEmpty()) {
            pullPortraitsFromServer(needRequestList)
        } else if (needDeleteList.isNotEmpty()) {
            requireActivity().runOnUiThread(PortraitInsertRunnable(this, needDeleteList, currentList, list))
        } else {
            requireActivity().runOnUiThread(ResetPopupRunnable(this, list))
        }
    }

    /**
     * Sends one profile request per user and counts finished requests, whether they succeed or
     * fail, so the row is refreshed after the last answer. With 3 users, the third callback raises
     * the count to 3 and calls notifyPortraitsChanged.
     */
    @Synchronized
    private fun pullPortraitsFromServer(userList: List<UserInfo>) {
        val count = AtomicInteger(0)
        for (portrait in userList) {
            val token = account.info().authToken
            val request = HttpClient.getInstance().newRequest()
            request.addHeader("auth", token)
            request.addParam("userId", portrait.userID.toString())
            request.url("${account.info().serviceUrl}/third/profile/public/restful/public-user-profile")
            request.execute(object : ResponseCallback() {
                override fun onSuccess(statusCode: Int, response: String) {
                    // A response without a userProfile leaves the users unchanged, but the request
                    // still counts toward completion.
                    val result = Gson().fromJson(response, PortraitDataBean::class.java)
                    val profile = result.userProfile
                    profile?.let { updatePortrait ->
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "##### AwarenessChangeEvent pullPortraitsFromServer userProfile")
                        }
                        // Matches the profile to requested users by comparing its userId as a
                        // string with userID; matched entries are changed in place, so the later
                        // prepend shows the fetched avatar and nickname.
                        val items = ArrayList<UserInfo>()
                        for (contact in userList) {
                            if (updatePortrait.userId.toString() == contact.userID) {
                                items.add(contact)
                            }
                        }
                        for (data in items) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "##### AwarenessChangeEvent pullPortraitsFromServer ======== " + updatePortrait.avatarUrl)
                            }
                            data.avatarUrl = updatePortrait.avatarUrl
                            data.name = updatePortrait.nickname
                        }
                    }
                    if (count.incrementAndGet() >= userList.size) {
                        notifyPortraitsChanged(userList)
                    }
                }

                override fun onFailure(statusCode: Int, error: String) {
                    if (count.incrementAndGet() >= userList.size) {
                        notifyPortraitsChanged(userList)
                    }
                }
            })
        }
    }

    /**
     * Posts through activity?, so the refresh is skipped when the fragment is no longer attached
     * to an activity.
     */
    @Synchronized
    private fun notifyPortraitsChanged(portraitList: List<UserInfo>) {
        activity?.runOnUiThread(PortraitPrependRunnable(this, portraitList))
    }

    /**
     * Shows the participant count badge when there are more than three portraits.
     */
    internal fun refreshPortraitMore(list: List<UserInfo>) {
        // The count shown is the size of the list passed in, which on the delete and reset paths
        // is the incoming list rather than the adapter's items.
        if (list.size > 3) {
            portraitMore.visibility = View.VISIBLE
            portraitMore.text = list.size.toString()
            animator.start()
        } else {
            portraitMore.visibility = View.GONE
            portraitMore.text = list.size.toString()
        }
        // Asks the row for a fresh layout pass after the badge changes.
        portraitRV.requestLayout()
    }

    override fun getFragmentName(): String? {
        return NoteRtePortraitFragment::class.java.getName()
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reports true when an active network exists and is available, and false otherwise; an
     * exception while querying is logged and no callback is made.
     */
    class NetworkChangeReceiver(private val listener: OnNetworkChangeListener?) :
        BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val connectivityManager =
                Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            try {
                val networkInfo = connectivityManager.activeNetworkInfo
                if (networkInfo != null && networkInfo.isAvailable) {
                    listener?.onNetworkChanged(true)
                } else {
                    listener?.onNetworkChanged(false)
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "###### e = $e")
                }
            }
        }
    }

    /**
     * Re-inserts departed users at the indexes they had in the old list, notifying each insert. It
     * then posts their removal as a separate UI-thread task, so the RecyclerView first shows them
     * and then animates them out.
     */
    private class PortraitInsertRunnable(fragment: NoteRtePortraitFragment?, needDeleteList: MutableList<UserInfo>, currentList: MutableList<UserInfo>, portraitList: List<UserInfo>): Runnable {
        private val mFragment: WeakReference<NoteRtePortraitFragment> = WeakReference(fragment)
        private val needDeleteList: MutableList<UserInfo> = needDeleteList
        private val currentList: MutableList<UserInfo> = currentList
        private val portraitList: List<UserInfo> = portraitList
        override fun run() {
            mFragment.get()?.run {
                val insertings = ArrayList<UserInfo>()
                for (inserting in needDeleteList) {
                    // currentList is the list from before the update, so this is the user's former
                    // position.
                    val index = currentList.indexOf(inserting)
                    insertings.add(inserting)
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "###### insert index = $index, inserting = $inserting")
                    }
                    adapter.items.add(index, inserting)
                    adapter.notifyItemInserted(index)
                }
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "###### needDeleteList.")
                }
                requireActivity().runOnUiThread(
                    PortraitRemoveRunnable(this@run, insertings)
                )
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "###### after insert, new portraitList size = " + adapter.items.size)
                }
                refreshPortraitMore(portraitList)
            }
        }

    }

    /**
     * Puts the fetched users in front of the kept ones and rebinds all rows; the badge then counts
     * the combined list.
     */
    private class PortraitPrependRunnable(fragment: NoteRtePortraitFragment?, portraitList: List<UserInfo>): Runnable {
        private val mFragment: WeakReference<NoteRtePortraitFragment> = WeakReference(fragment)
        private val portraitList: List<UserInfo> = portraitList
        override fun run() {
            mFragment.get()?.run {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "###### notifyPortraitsChanged portraitList")
                }
                adapter.items.addAll(0, portraitList)
                adapter.notifyDataSetChanged()
                refreshPortraitMore(adapter.items)
            }
        }
    }

    private class ResetPopupRunnable(fragment: NoteRtePortraitFragment?, portraitList: List<UserInfo>): Runnable {
        private val mFragment: WeakReference<NoteRtePortraitFragment> = WeakReference(fragment)
        private val portraitList: List<UserInfo> = portraitList
        override fun run() {
            mFragment.get()?.let {
                // Leaves the badge alone while the activity is finishing.
                if (!it.requireActivity().isFinishing) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "##### ResetPopupRunnable portraitList = $portraitList, portraitMore = ${it.portraitMore}")
                    }
                    it.refreshPortraitMore(portraitList)
                }

            }
        }

    }

    /**
     * Removes each user from the adapter's items and reports the removal at the index the user
     * held just before. If the fragment is gone, the index falls back to 0 and the removal calls
     * do nothing.
     */
    private class PortraitRemoveRunnable(fragment: NoteRtePortraitFragment?, needDeleteList: List<UserInfo>): Runnable {
        private val mFragment: WeakReference<NoteRtePortraitFragment> = WeakReference(fragment)
        private val needDeleteList: List<UserInfo> = needDeleteList
        override fun run() {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "###### removeComment commentList")
            }
            needDeleteList.forEach {
                val index = mFragment.get()?.let { fragment ->
                    fragment.adapter.items.indexOf(it)
                } ?: 0
                mFragment.get()?.adapter?.items?.remove(it)
                mFragment.get()?.adapter?.notifyItemRemoved(index)
            }
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "###### after remove, new portraitList size = ${mFragment.get()?.adapter?.items?.size}")
            }
        }

    }
}
