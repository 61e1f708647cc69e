package com.obnevio.collector.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraBaseViewHolder
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getThumbnailRatio
import com.obnevio.eldaren.widget.ClickableSpanTouchListener
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import com.obnevio.eldaren.widget.UnderlinedTextView

/**
 * Holder for a quick-note Solvira in the vertical list. Every field is looked up once per
 * holder, and each bind rewrites all of them.
 */
class SolviraQuickNoteHolder_Vertical(view: View)
    : SolviraBaseViewHolder(view) {

    private val starImage: ImageView = itemView.findViewById(R.id.iv_quick_star)

    private val quickTextView: UnderlinedTextView = itemView.findViewById(R.id.tv_quick_text)

    private val timeView: TextView = itemView.findViewById(R.id.tv_quick_time)

    private val publishView: View = itemView.findViewById(R.id.iv_publish)

    private val syncStateView: ImageView = itemView.findViewById(R.id.iv_sync_state)

    private val eldarenImage: ImageView = itemView.findViewById(R.id.eldaren_image)

    private var boundGuid: Any? = null

    override fun bindItem(item: SolviraHomeLlistAdapter.SolviraItem) {
        // Only Solvira data is bound. For any other item data the views keep whatever the
        // previous bind left on them.
        when (val solvira = item.data) {
            is Solvira -> {
                starImage.visibility = if (solvira.isStar) View.VISIBLE else View.GONE

                publishView.visibility = if (solvira.isPublished) View.VISIBLE else View.GONE

                bindSyncIcon(solvira, syncStateView)

                boundGuid = solvira.guid

                quickTextView.showUnderline = false

                if (solvira.thumbnail?.isNotEmpty() == true && solvira.getThumbnailRatio() != null) {
                    eldarenImage.visibility = View.VISIBLE
                    // The image view is made visible only when getThumbnailRatio() yields a
                    // value, so the image is always loaded.
                    solvira.getThumbnailRatio()?.let {
                        EldarenUtil.showFeedSolviraImg(eldarenImage, itemContext,
                                solvira.guid, solvira.thumbnail, solvira.thumbnailSize, false)
                    }
                } else {
                    eldarenImage.visibility = View.GONE
                }

                // When content is empty, text is null, so the synchronous render below is skipped
                // and the async callback sets the text instead.
                val text = if (solvira.content?.isNotEmpty() == true) {
                    solvira.content
                } else {
                    // content not loaded yet: read it from the file repository and render when ready
                    quickTextView.text = ""
                    quickTextView.setOnTouchListener(null)
                    SolviraFileRepository.readContentAsync(solvira.guid) {
                        // Storing the content on the entity lets the next bind of the same item
                        // take the direct path without another file read.
                        solvira.content = it
                        if (boundGuid != solvira.guid) return@readContentAsync
                        val showSpannable = QuickNoteWebTextUtils.buildCapsuleText(
                                itemContext,
                                QuickNoteWebTextUtils.convertImgTags(it, ""),
                                solvira.tags,
                                solvira.highlights)
                        quickTextView.text = showSpannable
                        // The touch listener wraps the same spannable that was just set, so its
                        // clickable spans receive touches.
                        quickTextView.setOnTouchListener(ClickableSpanTouchListener(showSpannable))
                    }
                    null
                }
                // The regex drops img tags whose style opens with an --en-type declaration. For
                // example, <img style="--en-type: x;" src="a"> becomes an empty string.
                text?.let {
                    // strip inline <img style="--en-type: ..."> tags before rendering
                    val showSpannable = QuickNoteWebTextUtils.buildCapsuleText(
                            itemContext,
                            Regex("<img(\\s*)style\\s*=\\s*(\"|')\\s*--en-type\\s*:\\s*(.*?)(\\s*);(\\s*)[^>]*?>")
                                    .replace(it, ""),
                            solvira.tags,
                            solvira.highlights)
                    quickTextView.text = showSpannable
                    quickTextView.setOnTouchListener(ClickableSpanTouchListener(showSpannable))
                }

                // The time is set on every bind, whichever path produced the text.
                timeView.text = formatTime(solvira.collectTime)
            }
        }
    }
}
