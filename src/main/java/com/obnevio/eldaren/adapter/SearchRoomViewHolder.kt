/*
 * Binds one room search result to a list row: the owner's name and avatar, the collection title,
 * the subscriber and like counts, and a cover area. bind picks one of two cover layouts, either a
 * single image or a three-image grid, from isDefaultBackgroundImage and how many item thumbnails
 * there are. Cover thumbnails go through loadImage, which attaches the AuthHeaders map to each
 * Glide request; the avatar is loaded without it. Every branch of bind sets the visibility of both
 * cover layouts, so a recycled row never keeps the layout from its previous item.
 */
package com.obnevio.eldaren.adapter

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
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import com.obnevio.eldaren.widget.TopCropRadioImageView
import broadcast.Broadcaster as UiUtilities
import java.net.URL

class SearchRoomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    // Supplies the "auth" header sent with thumbnail downloads.
    private object AuthHeaders : com.bumptech.glide.load.model.Headers {
        /**
         * The map is built again on each getHeaders call, so the token is read for every request
         * instead of once when the object is created.
         */
        override fun getHeaders(): Map<String, String> = mapOf(
            "auth" to android.support.v4.media.session.SessionUtils.authToken("Global.accountManager()")
        )
    }

    /**
     * URL(url) throws MalformedURLException for a string with no known protocol, and nothing here
     * catches it.
     */
    private fun loadImage(url: String, imageView: ImageView) {
        Glide.with(imageView.context)
            .load(com.bumptech.glide.load.model.GlideUrl(URL(url), AuthHeaders))
            .into(imageView)
    }

    @SuppressLint("SetTextI18n")
    fun bind(searchRoomInfo: SolviraRoomInfo) {
        // Made visible on every bind, and its icon is chosen only by isSubscribe.
        itemView.findViewById<ImageView>(R.id.iv_subscribe).visibility = View.VISIBLE
        itemView.findViewById<ImageView>(R.id.iv_subscribe).setImageResource(
            if (searchRoomInfo.isSubscribe) R.drawable.ic_square_follow else R.drawable.ic_square_followed
        )
        // A null userSummaryInfo sets null as the name text and passes a null model to Glide for
        // the avatar.
        itemView.findViewById<TextView>(R.id.name).text = searchRoomInfo.userSummaryInfo?.nickName
        Glide.with(itemView.context)
            .load(searchRoomInfo.userSummaryInfo?.avatarUrl)
            .into(itemView.findViewById<AvatarImageView>(R.id.avatar))
        // A null collectionName is passed on as an empty string.
        itemView.findViewById<TextView>(R.id.title).text =
            QuickNoteWebTextUtils.buildCapsuleText(itemView.context, searchRoomInfo.collectionName?:"",null,null)
        // Both counts are turned into strings and filled into the resource in this order:
        // subscribers first, then likes.
        itemView.findViewById<TextView>(R.id.agree).text = itemView.context.getString(
            R.string.eldaren_shop_item_attention,
            searchRoomInfo.subscribeTotal.toString(),
            searchRoomInfo.itemLikeTotal.toString()
        )
        // With a custom background, only the single image is shown. A missing thumbnail sends an
        // empty name and size 0L to buildDownloadUrl.
        if (!searchRoomInfo.isDefaultBackgroundImage) {
            itemView.findViewById<RoundedImageView>(R.id.image_single).visibility = View.VISIBLE
            itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility = View.GONE

            val imageUrl = EldarenFileServiceRepository.buildDownloadUrl(
                searchRoomInfo.backgroundImage?.backgroundImageThumbnail ?: "",
                searchRoomInfo.backgroundImage?.backgroundImageThumbnailSize ?: 0L
            )

            loadImage(imageUrl, itemView.findViewById(R.id.image_single))
        } else {
            // The grid is used only when there are at least three thumbnails. With five, only
            // indexes 0 to 2 are shown. With null or 0 to 2 thumbnails, the code falls back to the
            // single background image.
            val images = searchRoomInfo.itemImageThumbnails
            if (images != null && images.size >= 3) {
                itemView.findViewById<RoundedImageView>(R.id.image_single).visibility = View.GONE
                itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                    View.VISIBLE

                val leftImage = EldarenFileServiceRepository.buildDownloadUrl(
                    images[0].thumbnail ?: "",
                    images[0].thumbnailSize
                )
                val topImage = EldarenFileServiceRepository.buildDownloadUrl(
                    images[1].thumbnail ?: "",
                    images[1].thumbnailSize
                )
                val bottomImage = EldarenFileServiceRepository.buildDownloadUrl(
                    images[2].thumbnail ?: "",
                    images[2].thumbnailSize
                )

                // The same radius goes into a different setRadio slot on each grid view: the left
                // view gets it in the first two slots, the top view in the third and the bottom
                // view in the fourth, and every other slot is 0.
                val radio = UiUtilities.dpToPx(itemView.context, 10)
                itemView.findViewById<TopCropRadioImageView>(R.id.iv_order_view_three_left)
                    .setRadio(radio, radio, 0, 0)
                itemView.findViewById<TopCropRadioImageView>(R.id.iv_order_view_three_top)
                    .setRadio(0, 0, radio, 0)
                itemView.findViewById<TopCropRadioImageView>(R.id.iv_order_view_three_bottom)
                    .setRadio(0, 0, 0, radio)
                loadImage(leftImage, itemView.findViewById(R.id.iv_order_view_three_left))
                loadImage(topImage, itemView.findViewById(R.id.iv_order_view_three_top))
                loadImage(bottomImage, itemView.findViewById(R.id.iv_order_view_three_bottom))
            } else {
                // This fallback repeats the custom-background branch, loading backgroundImage even
                // though isDefaultBackgroundImage is true.
                itemView.findViewById<RoundedImageView>(R.id.image_single).visibility =
                    View.VISIBLE
                itemView.findViewById<LinearLayoutCompat>(R.id.ll_order_view_three).visibility =
                    View.GONE

                val imageUrl = EldarenFileServiceRepository.buildDownloadUrl(
                    searchRoomInfo.backgroundImage?.backgroundImageThumbnail ?: "",
                    searchRoomInfo.backgroundImage?.backgroundImageThumbnailSize ?: 0L
                )
                loadImage(imageUrl, itemView.findViewById(R.id.image_single))
            }
        }


    }
}
