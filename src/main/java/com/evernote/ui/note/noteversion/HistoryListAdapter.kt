/*
 * Shows a note's version history as a RecyclerView list: a header row, one row per NoteVersion,
 * and a footer row. When notes is empty, an empty-state row takes the footer's place. The header
 * shifts every version down by one, so version i sits at position i+1 and the footer at
 * notes.size+1. Each version row shows its timestamp, an overlapping strip of user avatars, a
 * "latest" tag on the first version and, when desc is set, the time it was recovered from. The
 * owner switches the footer text between load-more, loading and load-over, and row clicks go to
 * listener.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.ScreenUtils
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import com.obnevio.eldaren.R
import com.obnevio.eldaren.R.id as ViewIds
import com.obnevio.utils.isDarkTheme
import logging.Logger2 as Logger
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class HistoryListAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning notes does not notify the adapter, so the caller must trigger a notify method
     * after replacing the list.
     */
    var notes: List<NoteVersion> = ArrayList()

    /**
     * Formats timestamps to the minute in the device's default locale. Both the row title and the
     * recovered-from text use it.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Starts as load-more; showLoadOver, showLoadMore and showLoading replace this text and rebind
     * only the last position.
     */
    private var footerText: String = context.resources.getString(R.string.note_history_load_more)

    var listener: ItemClickListener? = null

    /**
     * With two versions itemCount is 4: position 0 is the header, 1 and 2 are items, and 3 is the
     * footer. With no versions itemCount is 2, and position 1 becomes the empty row instead of a
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else if (position == 1 && itemCount == 2) {
            TYPE_EMPTY
        } else if (position == itemCount - 1) {
            TYPE_FOOTER
        } else {
            TYPE_ITEM
        }
    }

    fun showLoadOver() {
        footerText = context.resources.getString(R.string.note_history_load_over)
        // With no versions the last position is the empty row, so this rebinds that row. The new
        // footer text only appears once versions exist.
        notifyItemChanged(itemCount - 1)
    }

    fun showLoadMore() {
        footerText = context.resources.getString(R.string.note_history_load_more)
        notifyItemChanged(itemCount - 1)
    }

    // header and footer rows around the versions
    override fun getItemCount(): Int {
        return notes.size + 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == TYPE_HEADER) {
            holder as ViewHeaderHolder
            // An itemCount of 2 means there are no versions, so the header is hidden and only the
            // empty row shows.
            if (itemCount == 2) {
                holder.headerView.visibility = View.GONE
            } else {
                holder.headerView.visibility = View.VISIBLE
            }
        } else if (viewType == TYPE_EMPTY) {
            holder as ViewEmptyHolder
            // The empty icon is dimmed to 0.2 alpha in dark theme. Restoring 1 otherwise resets a
            // recycled view.
            if (isDarkTheme) {
                holder.iconView.alpha = 0.2f
            } else {
                holder.iconView.alpha = 1f
            }
            // The message is chosen on each bind. An unreachable network shows the network error
            // text instead of the empty-history text.
            if (ScreenUtils.isNetworkUnreachable(context)) {
                holder.textView.text = context.getString(R.string.note_history_list_network_error)
            } else {
                holder.textView.text = context.getString(R.string.note_history_load_empty)
            }
        } else if (viewType == TYPE_FOOTER) {
            holder as ViewFooterHolder
            holder.footerView.text = footerText
        } else if (viewType == TYPE_ITEM) {
            // This removes the header offset: position 1 maps to notes[0].
            val realPosition = position - 1
            holder as ViewItemHolder
            val noteVersion = notes[realPosition]

            val userInfos = noteVersion.getUserInfos()
            if (userInfos == null || userInfos.isEmpty()) {
                holder.recyclerView.visibility = View.GONE
            } else {
                holder.recyclerView.visibility = View.VISIBLE
                // A new layout manager and adapter are built on every bind, so a recycled row's
                // avatar strip is fully replaced.
                val layoutManager = PortraitLayoutManager(context)
                layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                holder.recyclerView.layoutManager = layoutManager
                val adapter = ItemHistoryPortraitAdapter(context)
                // draw the avatars in reverse so the first one lies on top
                holder.recyclerView.setChildDrawingOrderCallback(
                    RecyclerView.ChildDrawingOrderCallback { childCount, i -> childCount - 1 - i }
                )
                adapter.setUserInfos(userInfos)
                holder.recyclerView.adapter = adapter
            }
            holder.titleView.text = dateFormat.format(noteVersion.getTs())

            // Only the first entry of notes gets the latest tag; every other row hides it.
            if (realPosition == 0) {
                holder.newestView.text = context.getString(R.string.note_history_latest_version)
                holder.newestView.visibility = View.VISIBLE
            } else {
                holder.newestView.visibility = View.GONE
            }

            val desc = noteVersion.getDesc()
            if (desc != null) {
                holder.descView.visibility = View.VISIBLE
                // desc holds the JSON NoteVersion.Desc written on restore. If parsing or
                // formatting throws, the error is logged at level 6, and the text view stays
                // visible without being set here.
                try {
                    val item = Gson().fromJson(desc, NoteVersion.Desc::class.java)
                    holder.descView.text =
                        context.getString(R.string.note_history_recover_from) + " " +
                                dateFormat.format(item.getTs())
                } catch (e: Exception) {
                    if (Logger.recover.isLoggable(6, null)) {
                        Logger.recover.log(6, null, null, "###### HistoryListAdapter e : $e")
                    }
                }
            } else {
                holder.descView.visibility = View.GONE
            }
            // The listener gets the adapter position, which includes the header row, so the
            // matching notes index is position - 1.
            holder.itemView.onClick { listener?.onItemClick(position) }
        }
    }

    /**
     * The empty, header and footer types each inflate their own layout. Any other type gets the
     * version row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_header, parent, false)
            ViewHeaderHolder(view)
        } else if (viewType == TYPE_EMPTY) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_empty, parent, false)
            ViewEmptyHolder(view)
        } else if (viewType == TYPE_FOOTER) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_version_history_footer, parent, false)
            ViewFooterHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_version_history, parent, false)
            ViewItemHolder(view)
        }
    }

    fun showLoading() {
        footerText = context.resources.getString(R.string.note_history_loading)
        notifyItemChanged(itemCount - 1)
    }

    class ViewHeaderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerView: LinearLayout = view.findViewById(ViewIds.versionHistoryHeader)
    }

    class ViewFooterHolder(view: View) : RecyclerView.ViewHolder(view) {
        val footerView: TextView = view.findViewById(ViewIds.footer)
    }

    class ViewEmptyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(ViewIds.ivEmpty)
        val textView: TextView = view.findViewById(ViewIds.tvEmpty)
    }

    class ViewItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        val newestView: TextView = view.findViewById(ViewIds.itemHistoryNewest)
        val titleView: TextView = view.findViewById(ViewIds.itemHistoryTitle)
        val descView: TextView = view.findViewById(ViewIds.itemHistoryDesc)
        val recyclerView: RecyclerView = view.findViewById(ViewIds.itemHistoryRv)
    }

    interface ItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * These are the view type ids returned by getItemViewType. TYPE_EMPTY replaces TYPE_FOOTER at
     * position 1 when there are no versions.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ITEM = 1
        private const val TYPE_EMPTY = 2
        private const val TYPE_FOOTER = 3
    }
}
