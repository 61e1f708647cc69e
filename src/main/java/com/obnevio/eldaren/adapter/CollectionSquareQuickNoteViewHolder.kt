/*
 * Binds one quick-note card in the collection square: the source collection and author, an
 * optional thumbnail, the like count and the note text rendered as capsule text. Text comes either
 * from the already loaded content or from an async file read. The view's tag holds the note guid
 * so that a late read result for a recycled holder is dropped. After layout, a gradient is shown
 * when the text occupies exactly 10 lines.
 */
package com.obnevio.eldaren.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.bumptech.glide.Glide
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.avatar.AvatarImageView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.CountFormatter
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getThumbnailRatio
import com.obnevio.eldaren.widget.ClickableSpanTouchListener
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import com.obnevio.eldaren.widget.UnderlinedTextView

class CollectionSquareQuickNoteViewHolder(mContext: Context, view: View) :
    BaseCollectionSquareViewHolder(mContext, view) {

    private val contentView = itemView.findViewById<UnderlinedTextView>(R.id.tv_quick_text)
    private val gradientView = itemView.findViewById<View>(R.id.view_gradient)
    private val fromView = itemView.findViewById<TextView>(R.id.tv_square_from)
    private val avatarView = itemView.findViewById<AvatarImageView>(R.id.iv_square_user_head)
    private val userNameView = itemView.findViewById<TextView>(R.id.tv_square_user_name)
    private val imageView = itemView.findViewById<ImageView>(R.id.eldaren_image)
    private val fabulousView = itemView.findViewById<TextView>(R.id.tv_square_fabulous)

    override fun bind(solvira: Solvira, info: SolviraRoomInfo?) {
        // When info is null, the collection line, nickname and avatar are not touched by this
        // call.
        info?.let {
            fromView.text = context.getString(
                R.string.eldaren_item_shop_from,
                it.collectionName
            )
            val userSummaryInfo = it.userSummaryInfo
            userNameView.text = userSummaryInfo?.nickName ?: ""
            Glide.with(context)
                .load(userSummaryInfo?.avatarUrl ?: R.drawable.ic_list_avatar)
                .into(avatarView)
        }
        // 图片
        val thumbnail = solvira.thumbnail
        // Both null and empty thumbnails hide the image.
        if (thumbnail?.isNotEmpty() == true) {
            imageView.visibility = View.VISIBLE
            // If no ratio is available, the image stays visible but its height and content are not
            // set here.
            solvira.getThumbnailRatio()?.toFloat()?.let {
                // Height is itemWidth times the ratio, capped at halfScreenWidth. For example,
                // with itemWidth 500 and ratio 1.5 the height is 750; with halfScreenWidth 600 it
                // becomes 600 and fullScreen is passed as true.
                var imageHeight = (itemWidth * it).toInt()
                var fullScreen = false
                if (imageHeight > halfScreenWidth) {
                    imageHeight = halfScreenWidth
                    fullScreen = true
                }
                imageView.updateLayoutParams { height = imageHeight }
                EldarenUtil.showFeedSolviraImg(
                    imageView,
                    context,
                    solvira.guid,
                    solvira.thumbnail,
                    solvira.thumbnailSize,
                    fullScreen
                )
            }
        } else {
            imageView.visibility = View.GONE
        }
        fabulousView.text = CountFormatter.formatCount(solvira.likeTotal)
        // The async branch compares against this tag, so a callback arriving after the holder was
        // rebound to another note does not overwrite its text.
        contentView.tag = solvira.guid
        solvira.content?.takeIf {
            it.isNotEmpty()
        }?.let {
            // Removes img tags whose style starts with an --en-type declaration before the tags
            // and highlights are applied.
            QuickNoteWebTextUtils.buildCapsuleText(
                context,
                it.replace(
                    "<img(\\s*)style\\s*=\\s*(\"|')\\s*--en-type\\s*:\\s*(.*?)(\\s*);(\\s*)[^>]*?>"
                        .toRegex(), ""
                ),
                solvira.tags, solvira.highlights
            ).let { text ->
                contentView.text = text
                // Without this listener, clickable spans inside the capsule text would not react
                // to touches.
                contentView.setOnTouchListener(ClickableSpanTouchListener(text))
            }
        } ?: SolviraFileRepository.readContentAsync(solvira.guid) {
            // Caching the content on the entity lets the next bind take the synchronous branch.
            solvira.content = it
            if (contentView.tag != solvira.guid) return@readContentAsync
            QuickNoteWebTextUtils.convertImgTags(it, "").let { text ->
                QuickNoteWebTextUtils.buildCapsuleText(
                    context,
                    text, solvira.tags,
                    solvira.highlights
                )
            }.let { text ->
                contentView.text = text
                contentView.setOnTouchListener(ClickableSpanTouchListener(text))
                // The line count only exists after the new text is laid out, so the check is
                // posted again for the async text.
                contentView.post {
                    gradientView.isVisible = contentView.layout.lineCount == 10
                }
            }
        }
        contentView.post {
            gradientView.isVisible = contentView.layout.lineCount == 10
        }
    }

}
