/*
 * Fills one room card from a SolviraRoomInfo: owner nickname and avatar, collection title, a
 * subscriber and like count line, and a cover area. bind chooses between a single cover image and
 * a three-tile grid, and sets the visibility of both containers each time so a recycled holder
 * never keeps the previous item's layout. Cover and grid URLs come from
 * EldarenFileServiceRepository.buildDownloadUrl and go through loadImage, which pairs them with
 * AuthHeaders; the avatar is loaded by Glide directly without that header provider. Views are
 * looked up with findViewById on every bind rather than cached.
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
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository

import model.HeaderProvider
import model.HeaderUrl

import android.support.v4.media.session.SessionUtils

import broadcast.Broadcaster

import java.net.URL

class FollowRoomViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    @SuppressLint("SetTextI18n")
    fun bind(search: SolviraRoomInfo) {
        // A null userSummaryInfo leaves the name empty, since the TextView receives null text.
        itemView.findViewById<TextView>(R.id.name).text = search.userSummaryInfo?.nickName
        Glide.with(itemView.context).load(search.userSummaryInfo?.avatarUrl)
            .into(itemView.findViewById<AvatarImageView>(R.id.avatar))
        itemView.findViewById<TextView>(R.id.title).text = search.collectionName
        // Both totals are converted to strings before formatting, so the resource's two
        // placeholders receive text such as "12" and "340".
        itemView.findViewById<TextView>(R.id.agree).text = itemView.context.getString(
            R.string.eldaren_shop_item_attention,
            search.subscribeTotal.toString(),
            search.itemLikeTotal.toString()
        )
        //图片
        if (!search.isDefaultBackgroundImage) {
            //自定义封面
            itemView.findViewById<RoundedImageView>(R.id.image_single).visibility = View.VISIBLE
            // A custom background always shows the single cover, no matter how many item
            // thumbnails exist.
            itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                View.GONE
            // A missing background or thumbnail path falls back to an empty path and size 0 before
            // the URL is built.
            val url = EldarenFileServiceRepository.buildDownloadUrl(
                search.backgroundImage?.backgroundImageThumbnail ?: "",
                search.backgroundImage?.backgroundImageThumbnailSize ?: 0
            )
            loadImage(
                url,
                itemView.findViewById<RoundedImageView>(R.id.image_single)
            )
        } else {
            // Fewer than three thumbnails falls back to the background cover: null, 0, 1 or 2
            // thumbnails use the single image, while 3 or more use the grid and only the first
            // three are shown. The !! is reached only after isNullOrEmpty has ruled out null.
            if (search.itemImageThumbnails.isNullOrEmpty() || search.itemImageThumbnails!!.size < 3) {
                //图片<3，加载封面
                itemView.findViewById<RoundedImageView>(R.id.image_single).visibility =
                    View.VISIBLE
                itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                    View.GONE
                val url = EldarenFileServiceRepository.buildDownloadUrl(
                    search.backgroundImage?.backgroundImageThumbnail ?: "",
                    search.backgroundImage?.backgroundImageThumbnailSize ?: 0
                )
                loadImage(
                    url,
                    itemView.findViewById<RoundedImageView>(R.id.image_single)
                )
            } else {
                //展示多个图片
                itemView.findViewById<RoundedImageView>(R.id.image_single).visibility = View.GONE
                itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                    View.VISIBLE

                // Indexes 0 to 2 are in range because this branch runs only when the list has at
                // least three entries; a null thumbnail path becomes "".
                val gridLeft = EldarenFileServiceRepository.buildDownloadUrl(
                    search.itemImageThumbnails!![0].thumbnail ?: "",
                    search.itemImageThumbnails!![0].thumbnailSize
                )
                val gridTop = EldarenFileServiceRepository.buildDownloadUrl(
                    search.itemImageThumbnails!![1].thumbnail ?: "",
                    search.itemImageThumbnails!![1].thumbnailSize
                )
                val gridBottom = EldarenFileServiceRepository.buildDownloadUrl(
                    search.itemImageThumbnails!![2].thumbnail ?: "",
                    search.itemImageThumbnails!![2].thumbnailSize
                )
                val context = itemView.context
                // One converted value, from 10, is shared by all three tiles, each receiving it in
                // a different setRadio argument position.
                val coodinates = Broadcaster.dpToPx(context, 10)
                itemView.findViewById<com.obnevio.eldaren.widget.TopCropRadioImageView>(
                    R.id.iv_order_view_three_left
                ).setRadio(coodinates, coodinates, 0, 0)
                itemView.findViewById<com.obnevio.eldaren.widget.TopCropRadioImageView>(
                    R.id.iv_order_view_three_top
                ).setRadio(0, 0, coodinates, 0)
                itemView.findViewById<com.obnevio.eldaren.widget.TopCropRadioImageView>(
                    R.id.iv_order_view_three_bottom
                ).setRadio(0, 0, 0, coodinates)
                loadImage(
                    gridLeft,
                    itemView.findViewById<com.obnevio.eldaren.widget.TopCropRadioImageView>(
                        R.id.iv_order_view_three_left
                    )
                )
                loadImage(
                    gridTop,
                    itemView.findViewById<com.obnevio.eldaren.widget.TopCropRadioImageView>(
                        R.id.iv_order_view_three_top
                    )
                )
                loadImage(
                    gridBottom,
                    itemView.findViewById<com.obnevio.eldaren.widget.TopCropRadioImageView>(
                        R.id.iv_order_view_three_bottom
                    )
                )
            }
        }

    }

    /**
     * Builds a new map on each headers() call. The "auth" value is read from SessionUtils.authToken at request time
     * and is not cached.
     */
    private object AuthHeaders : HeaderProvider {
        override fun headers(): MutableMap<String, String> {
            return mutableMapOf(
                "auth" to SessionUtils.authToken("Global.accountManager()")
            )
        }
    }

    /**
     * URL(url) throws MalformedURLException when the built string has no recognised protocol, and
     * nothing here catches it, so it escapes bind. The URL is wrapped with AuthHeaders in a
     * HeaderUrl, which is what Glide loads into imageView.
     */
    private fun loadImage(url: String, imageView: ImageView) {
        val glideUrl = HeaderUrl(URL(url),AuthHeaders)
        Glide.with(imageView.context).load(glideUrl).into(imageView)
    }

}
