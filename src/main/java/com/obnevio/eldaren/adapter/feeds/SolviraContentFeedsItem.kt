/*
 * Binds a text feed row. The Solvira content is HTML, and certain inline images are stripped from
 * it before it becomes capsule-styled text together with the tags. Line, text and like colors come
 * from skinInfo, and a gradient is shown once the text is known to fill the view. The cover image
 * is shown only when a thumbnail exists.
 */
package com.obnevio.eldaren.adapter.feeds

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.CountFormatter
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import com.obnevio.eldaren.widget.TopCropRadioImageView
import com.obnevio.eldaren.widget.UnderlinedTextView

class SolviraContentFeedsItem : BaseCoverFeedsItem<Solvira>() {
    @SuppressLint("StringFormatMatches")
    override fun bind(holder: BaseFeedsViewHolder, position: Int) {
        super.bind(holder, position)
        val context = holder.itemView.context
        val solvira = data
        // Strip inline <img> tags that carry an --en-type style
        val html = (solvira?.content ?: "")
            .replace(Regex("<img(\\s*)style\\s*=\\s*(\"|')\\s*--en-type\\s*:\\s*(.*?)(\\s*);(\\s*)[^>]*?>"), "")
        // Only tags whose style attribute comes right after img match. So <img
        // style="--en-type:x;" src="a"> is removed, while <img src="a" style="--en-type:x;">
        // stays. A null content becomes "" and yields empty text.
        val spannableStringBuilder = QuickNoteWebTextUtils.buildCapsuleText(context, html, solvira?.tags, null)
        // The divider and the text underline both take the same line color from skinInfo.
        holder.itemView.findViewById<View>(R.id.view_line).setBackgroundColor(skinInfo.getTextLineColorInt())
        holder.itemView.findViewById<UnderlinedTextView>(R.id.tv_text).let {
            it.text = spannableStringBuilder
        }
        holder.itemView.findViewById<UnderlinedTextView>(R.id.tv_text).setLineColor(skinInfo.getTextLineColorInt())
        holder.itemView.findViewById<UnderlinedTextView>(R.id.tv_text).setTextColor(skinInfo.getCardFontColorInt())
        // The likes text and icon are tinted with the same description color.
        holder.itemView.findViewById<TextView>(R.id.tv_num_likes).apply {
            // A null solvira or likeTotal shows a count of 0.
            text = CountFormatter.formatCount(solvira?.likeTotal ?: 0)
        }

        holder.itemView.findViewById<TextView>(R.id.tv_num_likes).setTextColor(skinInfo.getCardDesColorInt())
        holder.itemView.findViewById<AppCompatImageView>(R.id.iv_likes).imageTintList = ColorStateList.valueOf(skinInfo.getCardDesColorInt())
        // Show the fade-out gradient only when the text fills all ten lines
        holder.itemView.findViewById<UnderlinedTextView>(R.id.tv_text).post {
            // Exactly 10 lines shows the gradient; any other count hides it, which resets recycled
            // rows.
            holder.itemView.findViewById<View>(R.id.view_gradient).isVisible =
                holder.itemView.findViewById<UnderlinedTextView>(R.id.tv_text).layout.lineCount == 10
        }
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
     * Its own layout id, so these rows recycle only among themselves.
     */
    override val viewType: Int
        get() = R.layout.item_solvira_content_layout

}
