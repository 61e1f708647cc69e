/*
 * Fills a solvira card's views in one pass of bind: shop and author details when shop info is
 * present, then the like count, the type markers, a sized thumbnail, the title and the
 * description. Each optional part is hidden with GONE when its data is empty and shown again
 * otherwise, because a reused holder may still show a previous entry's views. setUseHtml switches
 * the title between plain text and parsed HTML for later binds.
 */
package com.obnevio.eldaren.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.bumptech.glide.Glide
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.util.CountFormatter
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getThumbnailRatio

/**
 * Binds a regular solvira card with its source shop, author, like count, thumbnail, title and
 * description.
 */
class CollectionSquareNormalViewHolder constructor(mContext: Context, view: View) : BaseCollectionSquareViewHolder(mContext, view) {

    /**
     * Read on every bind and false by default, so titles stay plain text unless setUseHtml(true)
     * was called earlier.
     */
    private var useHtml: Boolean = false

    override fun bind(solvira: Solvira, info: SolviraRoomInfo?) {
        itemView.apply {
            val type = solvira.type
            val isVideo = type == KollectionType.VIDEO
            val isImage = type == KollectionType.IMAGE
            // Without shop info these views keep their current content. When the author is
            // missing, the name falls back to an empty string and the avatar to the default
            // drawable.
            info?.let {
                findViewById<TextView>(R.id.tv_square_from).text = context.getString(R.string.eldaren_item_shop_from, it.collectionName)
                val user = it.userSummaryInfo
                findViewById<TextView>(R.id.tv_square_user_name).text =
                    user?.nickName ?: ""
                // Typed Any because Glide's load accepts either the avatar URL or the drawable
                // resource id.
                val loader: Any =
                    user?.avatarUrl
                        ?: R.drawable.ic_list_avatar
                Glide.with(context)
                    .load(loader)
                    .into(findViewById<AvatarImageView>(R.id.iv_square_user_head))
            }
            findViewById<TextView>(R.id.tv_square_fabulous).text =
                CountFormatter.formatCount(solvira.likeTotal)

            // The play marker shows only for video entries, and the color strip only for image
            // entries.
            findViewById<ImageView>(R.id.ic_play).visibility = (if (isVideo) View.VISIBLE else View.GONE)
            findViewById<LinearLayout>(R.id.pic_colors).visibility =
                (if (isImage) View.VISIBLE else View.GONE)

            if (!solvira.thumbnail.isNullOrEmpty()) {
                var fullSpan = false
                findViewById<ImageView>(R.id.eldaren_image).visibility = View.VISIBLE

                // The height is itemWidth times the ratio, capped at halfScreenWidth, and hitting
                // the cap sets fullSpan for the image loader. For example, with itemWidth 300 and
                // halfScreenWidth 540, a ratio of 1.5 gives 450, while 2.0 gives 600, which is
                // capped to 540 with fullSpan true. With no ratio, the image view is made visible
                // but is neither resized nor loaded here.
                var ratio = solvira.getThumbnailRatio()
                if (ratio != null) {
                    var height = ((itemWidth) * ratio).toInt()
                    if (height > halfScreenWidth) {
                        height = halfScreenWidth
                        fullSpan = true
                    }
                    val pa = findViewById<ImageView>(R.id.eldaren_image).layoutParams
                    pa.height = height
                    findViewById<ImageView>(R.id.eldaren_image).layoutParams = pa
                    EldarenUtil.showFeedSolviraImg(findViewById(R.id.eldaren_image),
                        context, solvira.guid,
                        solvira.thumbnail,
                        solvira.thumbnailSize, fullSpan)
                }
            } else {
                findViewById<ImageView>(R.id.eldaren_image).visibility = View.GONE
            }
            if (TextUtils.isEmpty(solvira.title)) {
                findViewById<TextView>(R.id.eldaren_title).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.eldaren_title).visibility = View.VISIBLE
                val title = if (useHtml) HtmlCompat.fromHtml(solvira.title,
                    HtmlCompat.FROM_HTML_MODE_LEGACY) else solvira.title
                findViewById<TextView>(R.id.eldaren_title).text = title
            }

            if (solvira.itemDesc.isNullOrEmpty()) {
                findViewById<TextView>(R.id.eldaren_desc).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
                findViewById<TextView>(R.id.eldaren_desc).text = solvira.itemDesc
            }
        }
    }

    fun setUseHtml(useHtml: Boolean) {
        this.useHtml = useHtml
    }
}
