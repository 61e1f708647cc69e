/*
 * Binds one room row: its title, its counts, a cover area and the owner's avatar and name. The
 * cover is either one image or a three-tile grid, chosen from the room's background flag and how
 * many item thumbnails it has. Each image is fetched through Glide with a request that carries an
 * auth header read from the current account at load time.
 */
package com.obnevio.eldaren.mine.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.ServiceLocator
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import com.obnevio.eldaren.widget.TopCropRadioImageView
import display.DisplayUtils
import com.bumptech.glide.load.model.Headers as HeaderSource
import com.bumptech.glide.load.model.GlideUrl as HeaderUrl
import java.net.URL

/**
 * Holds one inflated room row; every child view is looked up by id on each bind rather than cached
 * in fields.
 */
class MineRoomViewHolder constructor(
        view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Every branch sets the visibility of both the single image and the grid, because a recycled
     * holder may still show the layout of the room it held before.
     */
    @SuppressLint("SetTextI18n")
    fun bind(item: SolviraRoomInfo) {
        itemView.findViewById<TextView>(R.id.title).text = item.collectionName
        // The attention string receives both totals as text, with the subscriber count first and
        // the like count second.
        itemView.findViewById<TextView>(R.id.agree).text =
            itemView.context.getString(
                R.string.eldaren_shop_item_attention,
                item.subscribeTotal.toString(),
                item.itemLikeTotal.toString()
            )
        // A room with its own background image always shows that one image, however many item
        // thumbnails it has.
        if (!item.isDefaultBackgroundImage) {
            itemView.findViewById<RoundedImageView>(R.id.image_single).visibility = View.VISIBLE
            itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                View.GONE
            // A missing backgroundImage becomes an empty name and size 0 before the download URL
            // is built.
            val imgUrl = EldarenFileServiceRepository.buildDownloadUrl(
                item.backgroundImage?.backgroundImageThumbnail ?: "",
                item.backgroundImage?.backgroundImageThumbnailSize ?: 0
            )
            loadImage(imgUrl, itemView.findViewById(R.id.image_single))
        } else {
            val thumbnails = item.itemImageThumbnails
            // With the default background, the grid needs at least three item thumbnails; with
            // none or fewer, for example two, it falls back to the single background thumbnail.
            if (thumbnails == null || thumbnails.size < 3) {
                itemView.findViewById<RoundedImageView>(R.id.image_single).visibility = View.VISIBLE
                itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                    View.GONE
                val imgUrl = EldarenFileServiceRepository.buildDownloadUrl(
                    item.backgroundImage?.backgroundImageThumbnail ?: "",
                    item.backgroundImage?.backgroundImageThumbnailSize ?: 0
                )
                loadImage(imgUrl, itemView.findViewById(R.id.image_single))
            } else {
                itemView.findViewById<RoundedImageView>(R.id.image_single).visibility = View.GONE
                itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                    View.VISIBLE
                // Only the first three thumbnails are used; any entries after index 2 are ignored.
                val imgUrlLeft = EldarenFileServiceRepository.buildDownloadUrl(
                    thumbnails[0].thumbnail ?: "", thumbnails[0].thumbnailSize
                )
                val imgUrlTop = EldarenFileServiceRepository.buildDownloadUrl(
                    thumbnails[1].thumbnail ?: "", thumbnails[1].thumbnailSize
                )
                val imgUrlBottom = EldarenFileServiceRepository.buildDownloadUrl(
                    thumbnails[2].thumbnail ?: "", thumbnails[2].thumbnailSize
                )
                // The 10 dp radius is converted to pixels once and placed in different setRadio
                // slots per tile: the first two for left, the third for top, the fourth for
                // bottom, with all others 0.
                val radio = DisplayUtils.dpToPx(itemView.context, 10)
                itemView.findViewById<TopCropRadioImageView>(R.id.iv_order_view_three_left)
                    .setRadio(radio, radio, 0, 0)
                itemView.findViewById<TopCropRadioImageView>(R.id.iv_order_view_three_top)
                    .setRadio(0, 0, radio, 0)
                itemView.findViewById<TopCropRadioImageView>(R.id.iv_order_view_three_bottom)
                    .setRadio(0, 0, 0, radio)
                loadImage(imgUrlLeft, itemView.findViewById(R.id.iv_order_view_three_left))
                loadImage(imgUrlTop, itemView.findViewById(R.id.iv_order_view_three_top))
                loadImage(imgUrlBottom, itemView.findViewById(R.id.iv_order_view_three_bottom))
            }
        }

        // Logged-in users get their avatar from CommonUserInfoManager and everyone else from the
        // account manager, while the name below always comes from the account manager.
        itemView.findViewById<AvatarImageView>(R.id.avatar).loadAvatar(
            if (CommonUserInfoManager.isLoggedIn()) {
                CommonUserInfoManager.getInstance().avatarUrl
            } else {
                ServiceLocator.accountManager().account.info().avatarUrl
            }
        )
        itemView.findViewById<TextView>(R.id.name).text =
            ServiceLocator.accountManager().account.info().displayName
    }

    /**
     * Wraps the URL in a GlideUrl with the shared header source so the request carries the auth
     * header; java.net.URL throws MalformedURLException if the string is not a valid URL.
     */
    private fun loadImage(url: String, bg: ImageView) {
        Glide.with(bg.context)
            .load(
                HeaderUrl(URL(url), AuthHeaderProvider)
            )
            .into(bg)
    }

    /**
     * The token is read from the current account each time headers are requested, so a token
     * change applies to later loads; a null token is sent as an empty auth value.
     */
    private object AuthHeaderProvider : HeaderSource {
        override fun getHeaders() = mapOf(
            Pair("auth", ServiceLocator.accountManager().account.info().authToken ?: "")
        )
    }
}
