/*
 * Shows the account's stored web-socket notices as a list. onResume asks ProfileMessageLoader for
 * them; the loader hands them back through onMessagesLoaded, which replaces messageList, refreshes
 * the adapter and toggles the empty view. The adapter reads messageList through its owner, so that
 * list is the only data the rows are drawn from. Each row shows title, content, time, an unread
 * dot and either agree/refuse buttons or an agreed/refused mark. Its clicks pass the bean and its
 * position to the agree and refuse listeners, or to WebSocketDao.markRead with a
 * ProfileMessageActionCallback. The companion opens the note or co-space a notice points to.
 */
package com.evernote.sharing.profile

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.EvernoteFragment
import com.obnevio.eldaren.R
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDao
import eldaren.nav.EldarenIntents
import logging.TaggedLogger
import velvitra.VelviTraHelper

/**
 * The account's notices pushed over the web socket (invitations, shared notes, gifts...), as
 * stored by WebSocketDao. Tapping one marks it read and acts on it (ProfileMessageActionCallback);
 * an invitation can be agreed or refused in place.
 */
class ProfileMyMessageListFragment : EvernoteFragment() {

    /**
     * Public because the adapter indexes into it by position; any change must be followed by a
     * notify call, or the rows go out of step.
     */
    val messageList = ArrayList<WebSocketReceiveBean>()
    /**
     * Both helpers hold this fragment and exist from construction, before any view is created.
     */
    private val adapter = ProfileMyMessagesAdapter(this)
    private val loader = ProfileMessageLoader(this)

    override fun getFragmentName(): String = "ProfileMyMessageListFragment"

    override fun getTitleText(): String = getString(R.string.profile_my_message)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.profile_my_message_list, container, false)
        val list = view.findViewById<RecyclerView>(R.id.message_list)
        list.layoutManager = LinearLayoutManager(list.context)
        list.adapter = adapter
        initToolbar(view.findViewById(R.id.toolbar))
        // The back arrow finishes the whole host activity instead of popping this fragment.
        view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.finish() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Loads again every time the screen returns to the front, not only on first creation.
        loader.loadMessages()
    }

    /**
     * The items are copied into messageList, so later changes to the passed list don't reach the
     * adapter.
     */
    fun onMessagesLoaded(list: ArrayList<WebSocketReceiveBean>) {
        messageList.clear()
        messageList.addAll(list)
        adapter.notifyDataSetChanged()
        // If the view is already gone, the safe call skips the empty-view toggle.
        view?.findViewById<View>(R.id.empty_view)?.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Each non-null Kotlin property fails at creation if its id is missing, so the item layout
     * must contain all eight views.
     */
    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        val contentView: TextView = itemView.findViewById(R.id.content)
        val timeView: TextView = itemView.findViewById(R.id.time)
        val unreadView: View = itemView.findViewById(R.id.red_dot)
        val agreeView: View = itemView.findViewById(R.id.agree)
        val refuseView: View = itemView.findViewById(R.id.refuse)
        val agreedView: View = itemView.findViewById(R.id.agreed)
        val refusedView: View = itemView.findViewById(R.id.refused)
    }

    class ProfileMyMessagesAdapter(val owner: ProfileMyMessageListFragment) : RecyclerView.Adapter<MessageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
            MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_my_message_item, parent, false))

        override fun getItemCount(): Int = owner.messageList.size

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val bean = owner.messageList[position]
            val data = bean.data
            holder.titleView.text = data.title
            holder.contentView.text = data.content
            // A digit string such as 1700000000000 is read as epoch milliseconds and shown as date
            // and time; text that isn't a whole number is shown as it stands.
            holder.timeView.text = data.time.toLongOrNull()?.let {
                DateUtils.formatDateTime(holder.itemView.context, it, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
            } ?: data.time
            holder.unreadView.visibility = if (data.isRead) View.GONE else View.VISIBLE
            holder.agreeView.visibility = if (data.showOperation()) View.VISIBLE else View.GONE
            // Refuse copies agree's visibility, so the two buttons always show or hide together.
            holder.refuseView.visibility = holder.agreeView.visibility
            holder.agreedView.visibility = if (data.showAgreed()) View.VISIBLE else View.GONE
            holder.refusedView.visibility = if (data.showRefused()) View.VISIBLE else View.GONE
            // Each bind installs fresh listeners holding this position and bean, replacing those
            // left on a recycled holder.
            holder.agreeView.setOnClickListener(AgreeClickListener(this, holder, bean, position))
            holder.refuseView.setOnClickListener(RefuseClickListener(this, holder, bean, position))
            holder.itemView.setOnClickListener {
                // The tap only asks the DAO to mark the notice read; the callback, given the
                // position and bean, carries out whatever follows.
                WebSocketDao.markRead(bean.id, ProfileMessageActionCallback(this, position, bean))
            }
        }
    }

    companion object {
        /**
         * A plain static field, so Java callers reach the logger without going through the
         * companion.
         */
        @JvmField
        val LOGGER: TaggedLogger = TaggedLogger.forClass(ProfileMyMessageListFragment::class.java)

        /** Opens the shared note of a notice on its own screen; the note is found by its guid. */
        @JvmStatic
        fun openNoteDetail(fragment: ProfileMyMessageListFragment, guid: String, shardId: String) {
            // Nothing happens when the fragment is not attached to a context.
            val context = fragment.context ?: return
            val intent = Intent("com.obnevio.action.VIEW_NOTE")
            // The explicit class decides which activity opens; the action string only travels with
            // the intent.
            intent.setClass(context, EldarenIntents.NoteRouter.getAloneNoteActivity())
            intent.putExtra("note_guid", guid)
            fragment.startActivity(intent)
        }

        /** Opens the co-space a notice is about. */
        @JvmStatic
        fun openSpaceMessage(fragment: ProfileMyMessageListFragment, guid: String, shardId: String, customData: String) {
            LOGGER.debug("openSpaceMessage: space = $guid, shard = $shardId, data = $customData")
            // The helper singleton is created here when none is set, so the call below always has
            // an instance.
            if (VelviTraHelper.getInstance() == null) {
                VelviTraHelper.setInstance(VelviTraHelper())
            }
            VelviTraHelper.getInstance()!!.openSpace(guid)
        }
    }
}
