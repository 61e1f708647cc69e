/*
 * Binds a feed row with a title, a like count and an optional cover image from a Solvira. The view
 * type is inherited by its subclasses, so their rows share this layout and can recycle each
 * other's holders. Each bind resets the views that subclasses may show, and then fills the shared
 * fields with colors taken from skinInfo.
 */
package com.obnevio.eldaren.adapter.feeds

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.CountFormatter
import com.obnevio.eldaren.widget.TopCropRadioImageView

/**
 * Open so VideoFeedsItem and SolviraDescFeedsItem reuse this bind and re-show views it hides.
 */
open class ImageAndContentFeedsItem : BaseCoverFeedsItem<Solvira>() {

    @SuppressLint("StringFormatMatches")
    override fun bind(holder: BaseFeedsViewHolder, position: Int) {
        // Runs the parent bind first so the background tint is set before any view is filled.
        super.bind(holder, position)
        val solvira = data
        // A holder recycled from a video or description row may still show these views, so every
        // bind hides them again.
        holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.GONE
        holder.itemView.findViewById<LinearLayout>(R.id.pic_colors).visibility = View.GONE
        // A null solvira leaves the title empty rather than keeping a recycled row's title.
        holder.itemView.findViewById<TextView>(R.id.eldaren_title).text = solvira?.title

        // Colors come from skinInfo on every bind, so a recycled row picks up the current skin.
        holder.itemView.findViewById<TextView>(R.id.eldaren_title).setTextColor(skinInfo.getCardTitleColorInt())
        holder.itemView.findViewById<TextView>(R.id.tv_num_likes).apply {
            // A null solvira or likeTotal shows a count of 0.
            text = CountFormatter.formatCount(solvira?.likeTotal ?: 0)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_num_likes).setTextColor(skinInfo.getCardDesColorInt())
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_likes).imageTintList = ColorStateList.valueOf(skinInfo.getCardDesColorInt())
        val thumbnail = solvira?.thumbnail
        // A null or empty thumbnail hides the cover. Otherwise the cover is shown and loaded, with
        // a missing guid falling back to "" and missing sizes to 0.
        if (thumbnail.isNullOrEmpty()) {
            holder.itemView.findViewById<TopCropRadioImageView>(R.id.eldaren_image).isVisible = false
        } else {
            holder.itemView.findViewById<TopCropRadioImageView>(R.id.eldaren_image).isVisible = true
            bindCover(
                holder.itemView.findViewById<TopCropRadioImageView>(R.id.eldaren_image),
                thumbnail,
                solvira?.guid ?: "",
                solvira?.thumbnailWidth ?: 0,
                solvira?.thumbnailHeight ?: 0,
                solvira?.thumbnailSize ?: 0L,
            )
        }
    }

    /**
     * The layout resource id serves as the view type, and the adapter inflates it directly in
     * onCreateViewHolder.
     */
    override val viewType: Int
        get() = R.layout.item_solvira_image_and_content_layout
}
