/*
 * Binds the editors of one history version to a row of avatar images. setUserInfos swaps in a new
 * list and redraws. Each bound row has Glide load that user's avatarUrl into the holder's image,
 * cropped to a circle.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.ce.event.UserInfo
import com.obnevio.eldaren.R

/**
 * The round avatars of the users who edited one history version.
 */
class ItemHistoryPortraitAdapter(private val context: Context) :
    RecyclerView.Adapter<ItemHistoryPortraitAdapter.Holder>() {

    /**
     * Empty until setUserInfos is called, so the row shows no avatars before then.
     */
    private var userInfos: List<UserInfo> = emptyList()

    fun setUserInfos(userInfos: List<UserInfo>) {
        this.userInfos = userInfos
        // The whole list is replaced, so every row is rebound rather than only the changed ones.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = userInfos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_history_portrait, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context)
            .load(userInfos[position].avatarUrl)
            .circleCrop()
            .into(holder.avatarView)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per inflated view and reused on every rebind.
         */
        val avatarView: ImageView = view.findViewById(R.id.portrait)
    }
}
