/*
 * Shows a channel's paged note feed and reports two analytics events with the same userid, noteid
 * and channelid keys. The first time an item is bound it sends show_note, and a tap on a note
 * sends click_note after the note page opens. Paging matches items by blogNoteId to decide
 * identity and compares whole items to decide whether a row must rebind. Each bind gives the
 * holder a fresh NoteClickListener that holds that item. On a tap it picks the clipper or detail
 * intent from the item's type.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.discoveryinxiang.ui.item.PublicNoteViewHolder
import com.obnevio.eldaren.R

class ChannelFeedsAdapter :
    PagingDataAdapter<NoteFeedsItem, PublicNoteViewHolder>(diffCallback) {

    companion object {
        /**
         * Shared by every instance. If blogNoteId matches but the items are not equal, Paging
         * keeps the row and rebinds it instead of treating it as a removal plus an insertion.
         */
        private val diffCallback = object :
            DiffUtil.ItemCallback<NoteFeedsItem>() {
            override fun areItemsTheSame(oldItem: NoteFeedsItem, newItem: NoteFeedsItem): Boolean =
                oldItem.blogNoteId == newItem.blogNoteId

            override fun areContentsTheSame(oldItem: NoteFeedsItem, newItem: NoteFeedsItem): Boolean =
                oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PublicNoteViewHolder {
        return PublicNoteViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.open_note_item, parent, false)
        )
            .apply {
                // Applied once when the holder is created. Binding never changes it, so every row
                // in this adapter stays without the recommend part.
                hideRecommend()
            }
    }

    override fun onBindViewHolder(holder: PublicNoteViewHolder, position: Int) {
        //首次曝光打点
        val noteFeedsItem = getItem(position)!!
        // hadTrack is stored on the item object itself. Rebinding the same instance, for example
        // after scrolling back, sends no second show_note.
        if (!noteFeedsItem.hadTrack) {
            val parentProperties: MutableMap<String, String> = HashMap()
            parentProperties["userid"] = ServiceLocator.accountManager().getAccount().userId.toString()
            parentProperties["noteid"] = noteFeedsItem.noteGuid
            parentProperties["channelid"] = noteFeedsItem.discoveryCategoryId.toString()
            Tracker.trackEvent("discover", "channel", "show_note", null, parentProperties)
            // Set only after the event is sent, so the event is sent once per instance no matter
            // how many times the row binds.
            noteFeedsItem.hadTrack = true
        }
        // Replaced on every bind, so a recycled holder opens the note it currently shows and not
        // the one it showed before.
        holder.setItemClickListener(NoteClickListener(noteFeedsItem))
        holder.bind(noteFeedsItem,false,null,null)
    }

    class NoteClickListener(private val item:NoteFeedsItem):listener.NoteClickListener{
        override fun onNoteClick(view: View, noteGuid: String){
            // Clipper items also pass the item's source URL. All other items open the plain detail
            // page.
            if (item.isWechatClipperType()) {
                view.context.startActivity(
                    EverHubNoteDetailWebActivity.createClipperIntent(
                        view.context,
                        noteGuid,
                        item.clipperSourceUrl,
                        1
                    )
                )
            } else {
                view.context.startActivity(
                    EverHubNoteDetailWebActivity.createDetailIntent(
                        view.context,
                        noteGuid,
                        1
                    )
                )
            }
            // The noteid comes from the noteGuid argument the holder passes in, not from
            // item.noteGuid. The event is sent after the activity start is requested.
            val parentProperties: MutableMap<String, String> = HashMap()
            parentProperties["userid"] = ServiceLocator.accountManager().getAccount().userId.toString()
            parentProperties["noteid"] = noteGuid
            parentProperties["channelid"] = item.discoveryCategoryId.toString()
            Tracker.trackEvent("discover", "channel", "click_note", null, parentProperties)
        }
    }
}
