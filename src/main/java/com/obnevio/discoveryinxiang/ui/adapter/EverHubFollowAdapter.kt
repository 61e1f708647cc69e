/*
 * Lists users with one load-more footer after them. The footer exists only while the list holds at
 * least one user. Positions below users.size are user rows, and the last position is a
 * NoteFeedsBtmDescHolder with loading and no-more strings. hasMore sets the footer's state.
 * appendUsers, setHasMore and setUsers each update it together with the notification that redraws
 * the footer. Each user row loads a rounded avatar with Glide, opens the user's home page when the
 * avatar is tapped and an encrypted id exists, and hides the follow button on the viewer's own
 * entry.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.evernote.ui.HomePageActivity
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.discoveryinxiang.model.EverHubFollowUser
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.discoveryinxiang.ui.item.NoteFeedsBtmDescHolder
import com.obnevio.eldaren.R

class EverHubFollowAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var users = ArrayList<EverHubFollowUser>()
    private var hasMore = true

    companion object {
        const val TYPE_FOLLOW_USER = 1
        const val TYPE_LOAD_MORE = 2
    }

    override fun getItemCount(): Int {
        // With no users there is no footer either. For example, 0 users give 0 rows, and 3 users
        // give 4 rows with the footer at position 3.
        return if (users.size == 0) 0 else users.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With users present, any position at or past users.size is the footer. Only the last
        // position can be the footer.
        return if (users.size > 0 && position < users.size) {
            TYPE_FOLLOW_USER
        } else {
            TYPE_LOAD_MORE
        }
    }

    fun appendUsers(newUsers: List<EverHubFollowUser>, hasMore: Boolean) {
        val wasEmpty = users.isEmpty()
        this.users.addAll(newUsers)
        if (wasEmpty) {
            // Starting from no rows, the footer appears too, so the whole list is redrawn.
            this.hasMore = hasMore
            notifyDataSetChanged()
            return
        }
        // For example, with 5 users, appending 3 inserts rows 5 to 7. itemCount becomes 9, and the
        // footer at position 8 is redrawn with the new hasMore.
        notifyItemRangeInserted(users.size - newUsers.size, newUsers.size)
        this.hasMore = hasMore
        // hasMore is assigned first, so the redrawn footer shows the new state.
        notifyItemChanged(itemCount - 1)
    }

    fun getUsers(): ArrayList<EverHubFollowUser> {
        return users
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        notifyItemChanged(itemCount - 1)
    }

    /**
     * Copies the items into the adapter's own list instead of keeping the caller's list.
     */
    fun setUsers(followers: ArrayList<EverHubFollowUser>, hasMore: Boolean) {
        this.users.clear()
        this.users.addAll(followers)
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EverHubFollowHolder) {
            // Safe to index, because this holder type is only created for positions below
            // users.size.
            val followUser = users[position]
            holder.bind(followUser)
        } else if (holder is NoteFeedsBtmDescHolder) {
            holder.updateState(hasMore, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_FOLLOW_USER) {
            val followUserView = LayoutInflater.from(parent.context).inflate(R.layout.item_ever_hub_follow, parent, false)
            EverHubFollowHolder(followUserView)
        } else {
            val moreView = LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false)
            NoteFeedsBtmDescHolder(moreView, R.string.ever_hub_loading, R.string.ever_hub_follow_no_more)
        }
    }

    class EverHubFollowHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bind(user: EverHubFollowUser) {
            // If blogUser is null, the name text is set to null and shows empty.
            rootView.findViewById<TextView>(R.id.tv_name).text = user.blogUser?.nickname
            val descView = rootView.findViewById<TextView>(R.id.tv_desc)
            descView?.let {
                it.text = user.blogUser?.introduction
                // Reads the text back from the view, so both a null and an empty introduction hide
                // the description line.
                val isNotEmpty = it.text?.isNotEmpty() ?: false
                it.visibility = if (isNotEmpty) View.VISIBLE else View.GONE
            }

            val imageView = rootView.findViewById<ImageView>(R.id.iv_avatar)
            val options = RequestOptions()
                .placeholder(R.drawable.ic_list_avatar)
                .transform(RoundedCorners(UiUtils.dpToPx(22)))
            Glide.with(imageView.context).load(user.blogUser?.avatarUrl)
                .apply(options).into(imageView)
            // A new listener is attached on every bind, so a recycled row opens the user it
            // currently shows.
            imageView.setOnClickListener(FollowAvatarClickListener(imageView, user))

            val followButton = rootView.findViewById<EverHubFollowButton>(R.id.btn_follow)
            followButton.setStateByFollowState(
                user.isFollowing,
                user.isFollowed,
                user.blogUser?.encryptedUserId,
                user.blogUser?.userId?.toString()
            )
            // The viewer's own entry has no follow button. For everyone else the button gets the
            // follow state set just above.
            followButton.visibility = if (user.isViewer) View.GONE else View.VISIBLE
        }

        class FollowAvatarClickListener(private val avatar: ImageView, private val user: EverHubFollowUser) : View.OnClickListener {
            override fun onClick(view: View?) {
                // Both a null and an empty encrypted id leave the tap with no effect.
                if (!TextUtils.isEmpty(user.blogUser?.encryptedUserId)) {
                    HomePageActivity.startByEncryptedId(avatar.context, user.blogUser?.encryptedUserId, "")
                }
            }
        }
    }
}
