/*
 * Fills one author row in the search results with the avatar, a name that can carry search
 * highlights, and formatted publish and follower counts.
 */
package com.obnevio.discoveryinxiang.ui.item

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.discoveryinxiang.model.EverhubSearchBlogUser
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.ItemEverhubSearchAuthorBinding
import com.obnevio.eldaren.util.CountFormatter

class EverhubSearchAuthorViewHolder(private val binding: ItemEverhubSearchAuthorBinding) : RecyclerView.ViewHolder(binding.root) {

  fun bind(item: EverhubSearchBlogUser) {
    binding.ivAvatar.loadAvatar(item.avatarUrl)

    // If there are highlight fragments, they are joined in order and parsed as legacy-mode HTML,
    // so any markup they contain styles the name; with no fragments, the plain nickname is shown.
    binding.tvName.text = if (item.highlightUserNameFragments.isEmpty()) {
      item.nickname
    } else {
      HtmlCompat.fromHtml(
        StringBuilder().apply {
          item.highlightUserNameFragments.forEach { fragment ->
            append(fragment)
          }
        }.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY, null, null)
    }

    // Both counts go through CountFormatter before being inserted into their string resources.
    binding.tvPublishCounter.text = itemView.context.getString(R.string.everhub_search_publish_counter, CountFormatter.formatCount(item.publishCounter))
    binding.tvFollowedCounter.text = itemView.context.getString(R.string.everhub_search_followed_counter, CountFormatter.formatCount(item.followedCounter))

    // Applies the pending binding changes now instead of waiting for the next frame.
    binding.executePendingBindings()
  }
}
