/*
 * Fills a quick-note card from a Solvira: star, publish and sync icons, an optional cover image
 * whose height follows the column width, rich content text, a fade gradient and the collect time.
 * When the entity has no content, the text is read asynchronously, stored back on the entity, and
 * shown only if the holder is still bound to the same guid. The gradient is decided after the text
 * has been laid out, because it depends on the final line count.
 */
package com.obnevio.collector.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.doOnLayout
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter.SolviraItem
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraBaseViewHolder
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getThumbnailRatio
import com.obnevio.eldaren.widget.ClickableSpanTouchListener
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import com.obnevio.eldaren.widget.UnderlinedTextView
import features.KollectorFeatures

class SolviraQuickNoteHolder(view: View) : SolviraBaseViewHolder(view) {

    private val starIcon: ImageView = view.findViewById(R.id.iv_quick_star)
    private val contentText: UnderlinedTextView = view.findViewById(R.id.tv_quick_text)
    private val timeText: TextView = view.findViewById(R.id.tv_quick_time)

    private val gradientView: View = view.findViewById(R.id.view_gradient)
    private val publishIcon: View = view.findViewById(R.id.iv_publish)
    private val syncIcon: ImageView = view.findViewById(R.id.iv_sync_state)
    private val coverImage: ImageView = view.findViewById(R.id.eldaren_image)

    // Guid of the item currently bound, so late async reads can tell if the holder moved on
    private var boundGuid: Any? = null

    // Cover images are capped at half of the screen height
    private val heightLimit by lazy { (ScreenUtils.getScreenHeight() * 0.5).toInt() }

    override fun bindItem(item: SolviraItem) {
        // Data that is not a Solvira returns here, so the views and boundGuid keep whatever the
        // previous binding set.
        val data = (item.data as? Solvira) ?: return
        boundGuid = data.guid

        val isStar = data.isStar
        starIcon.visibility = if (isStar) View.VISIBLE else View.GONE
        publishIcon.visibility = if (data.isPublished) View.VISIBLE else View.GONE
        bindSyncIcon(data, syncIcon)
        val coverRatio = data.getThumbnailRatio()

        var isTailored = false
        if (coverRatio != null) {
            coverImage.visibility = View.VISIBLE
            // The height comes from the column width and the thumbnail ratio, capped at
            // heightLimit. For example, a width of 500 and a ratio of 1.5 give 750; on a
            // 1200-pixel screen the cap is 600, so the height becomes 600 and isTailored is set
            // for the image loader.
            var imageHeight = (columnWidth * coverRatio).toInt()
            if (imageHeight > heightLimit) {
                imageHeight = heightLimit
                isTailored = true
            }
            val lp = coverImage.layoutParams
            lp.height = imageHeight
            coverImage.layoutParams = lp
        } else {
            coverImage.visibility = View.GONE
        }

        val coverHash = data.thumbnail

        // The image is loaded or defaulted even when the ratio was null and the view is hidden.
        if (!coverHash.isNullOrEmpty()) {
            EldarenUtil.showFeedSolviraImg(
                coverImage,
                itemContext,
                data.guid,
                data.thumbnail,
                data.thumbnailSize,
                isTailored
            )
        } else {
            KollectorFeatures.showDefaultImage(coverImage, itemContext)
        }

        var text = data.content
        if (text.isNullOrEmpty()) {
            SolviraFileRepository.readContentAsync(data.guid) {
                // The content is saved before the guid check, so a later bind of this entity takes
                // the synchronous branch instead of reading again.
                data.content = it
                // The holder may have been rebound to another item while the read ran; a stale
                // result must not overwrite its text.
                if (boundGuid != data.guid) return@readContentAsync
                val newText = QuickNoteWebTextUtils.buildCapsuleText(
                    itemContext,
                    enml = QuickNoteWebTextUtils.convertImgTags(it, ""),
                    tagRecords = data.tags,
                    keywordList = data.highlights)
                contentText.text = newText
                contentText.setOnTouchListener(ClickableSpanTouchListener(newText))
            }
        } else {
            // Strip inline <img> tags carrying an --en-type style before rendering
            text= "<img(\\s*)style\\s*=\\s*(\"|')\\s*--en-type\\s*:\\s*(.*?)(\\s*);(\\s*)[^>]*?>".toRegex().replace(text, "")
            val wrapText = QuickNoteWebTextUtils.buildCapsuleText(
                itemContext,
                enml = text,
                tagRecords = data.tags,
                keywordList = data.highlights)
            contentText.text = wrapText
            contentText.setOnTouchListener(ClickableSpanTouchListener(wrapText))
        }

        // doOnLayout runs at once if the view is already laid out, otherwise after the next layout
        // pass.
        contentText.doOnLayout {
            val layout = contentText.layout

            // The gradient shows only when exactly six lines were laid out; a null layout hides
            // it.
            gradientView.visibility = if (layout?.lineCount == 6) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        timeText.text = formatTime(data.collectTime)
    }
}
