/*
 * Fills one home-list card from a SolviraItem whose data is a Solvira: it toggles the badge icons,
 * sizes and loads a cover image, and picks the title and description text. The lazily computed
 * half screen width caps the cover height, and whether that cap was applied is passed on to the
 * image loader. The description comes from the first source that applies, checked in order: search
 * text, image description, auto keywords, then body content.
 */
package com.obnevio.eldaren.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.ConfigManager as ConfigurationManager
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.evernote.ui.helper.ScreenUtils
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.GsonUtils
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getRealMimeType
import com.obnevio.eldaren.util.getThumbnailRatio
import ui.EldarenCoverUtils

class SolviraHomeViewHolder(view: View) : SolviraBaseViewHolder(view) {

    /**
     * Half the screen width in pixels, truncated toward zero and computed once per holder on first
     * use; it is the maximum cover height. Example: a 1080 px wide screen gives 540.
     */
    private val halfWidth: Int by lazy {
        (ScreenUtils.getScreenWidth() * 0.5).toInt()
    }


    /**
     * For a Solvira, each branch below sets both the visibility and the content of the views it
     * handles, so a reused holder does not keep the previous item's values in those views.
     */
    override fun bindItem(solvira: SolviraHomeLlistAdapter.SolviraItem) {
        val entity = solvira.data
        // If the data is not a Solvira, nothing is rebound and the views keep whatever the
        // previous item set.
        if (entity is Solvira) {
            val isVideo = entity.type === KollectionType.VIDEO
            val isImage = entity.type === KollectionType.IMAGE
            itemView.findViewById<ImageView>(R.id.ic_play).visibility = if (isVideo) View.VISIBLE else View.GONE
            // 显示标注的五角星
            itemView.findViewById<ImageView>(R.id.iv_star).visibility = if (entity.isStar) View.VISIBLE else View.GONE
            // The colour strip is shown only for image items.
            itemView.findViewById<LinearLayout>(R.id.pic_colors).visibility = if (isImage) View.VISIBLE else View.GONE
            //显示分享状态
            itemView.findViewById<ImageView>(R.id.iv_publish).visibility = if (entity.isPublished) View.VISIBLE else View.GONE
            //显示同步状态
            bindSyncIcon(entity, itemView.findViewById(R.id.iv_sync_state))
            // 显示评论数量
            if (entity.commentCount == 0) {
                itemView.findViewById<TextView>(R.id.tv_comment_num).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_comment_num).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_comment_num).text = formatCount(entity.commentCount)
            }
            //宽高比
            var ratio: Float? = entity.getThumbnailRatio()
            var maxHeight: Boolean = false
            // The ratio is treated as height over width, because the target height is the column
            // width multiplied by it.
            if (ratio != null) {
                itemView.findViewById<ImageView>(R.id.eldaren_image).visibility = View.VISIBLE
                // Example: a 400 px column with ratio 1.5 gives 600, which is above 540 on a 1080
                // px screen, so the height becomes 540 and maxHeight is true. A ratio of 0.75
                // gives 300, which is kept.
                var targetH: Int = (columnWidth.toFloat() * ratio).toInt()

                if (targetH > halfWidth) {  //如果转换后的高度大于屏幕一半，则强制为屏幕一半
                    targetH = halfWidth
                    // This flag is passed to showFeedSolviraImg, so the loader is told the
                    // height was capped.
                    maxHeight = true
                }
                //改变高度
                var params: ViewGroup.LayoutParams = itemView.findViewById<ImageView>(R.id.eldaren_image).layoutParams
                params.height = targetH
                // Assigning layoutParams back makes the view request a new layout. Changing
                // params.height alone would not remeasure it.
                itemView.findViewById<ImageView>(R.id.eldaren_image).layoutParams = params
            } else {
                // Without a ratio the image view is hidden, but the cover load below still targets
                // it.
                itemView.findViewById<ImageView>(R.id.eldaren_image).visibility = View.GONE
            }
            val coverHash = entity.thumbnail
            androidx.appcompat.app.GeneralUtils.logDebug("SolviraHomeViewHolder coverHash is ", coverHash)
            // A null or empty thumbnail gets the default cover. Otherwise the loader receives the
            // guid, thumbnail, size and the cap flag.
            if (coverHash.isNullOrEmpty()) {
                EldarenCoverUtils.showDefaultCover(itemView.findViewById(R.id.eldaren_image), itemContext)
            } else {
                EldarenUtil.showFeedSolviraImg(itemView.findViewById(R.id.eldaren_image), itemContext,
                        entity.guid, entity.thumbnail, entity.thumbnailSize, maxHeight)
            }
            //设置标题
            if (TextUtils.isEmpty(entity.title)) {
                itemView.findViewById<TextView>(R.id.eldaren_title).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.eldaren_title).visibility = View.VISIBLE
                val title: CharSequence = formatHtml(entity.title)
                val solviraType = entity.type
                // Files get an icon based on their real MIME type, or an empty string when none is
                // found. Voice items use a generic audio type. Every other type shows the
                // formatted title as plain text.
                when (solviraType) {
                    KollectionType.FILE -> {
                        val mimeType = entity.attributes.getRealMimeType() ?: ""
                        setFileIconText(mimeType,
                                itemView.findViewById(R.id.eldaren_title), title)
                    }
                    KollectionType.VOICE -> {
                        setFileIconText("audio/*", itemView.findViewById(R.id.eldaren_title), title)
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.eldaren_title).text = title
                    }
                }

            }
            var content = ""

            // On the search page the description is hidden only when the chosen text is empty.
            if (entity.isSearchPage) {
                // 受到搜索内容影响，可能在content中或者图片描述中
                content = if (isImage) {
                    entity.itemDesc ?: ""
                } else {
                    entity.content ?: ""
                }
                itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = if (content.isEmpty()) View.GONE else View.VISIBLE
                itemView.findViewById<TextView>(R.id.eldaren_desc).text = formatHtml(content)
            } else {
                if (isImage) {
                    // Outside search, image cards force both views visible, even when they are
                    // empty. They also replace the formatted title set above with the raw title.
                    itemView.findViewById<TextView>(R.id.eldaren_title).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.eldaren_title).text = entity.title
                    itemView.findViewById<TextView>(R.id.eldaren_desc).text = entity.itemDesc ?: ""
                } else {
                    // 将自动生成的关键词设置为摘要内容
                    val keywords: List<String> = GsonUtils.parseList(entity.attributes.autoKeyWords, String::class.java)
                    // Keywords take the place of body content only when the parsed list is
                    // non-empty and the enable_auto_key_words config, which defaults to true, is
                    // on.
                    if (keywords.isNotEmpty() && ConfigurationManager.getInstance().getConfig("enable_auto_key_words", true) as Boolean) {
                        itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
                        if (keywords.isNotEmpty()) {
                            content = "关键词: "
                            for (keyword in keywords) {
                                content += "$keyword/"
                            }
                            // Drops the trailing slash. Example: keywords a and b build "关键词:
                            // a/b/", which ends as "关键词: a/b".
                            content = content.substring(0, content.length - 1)
                        }
                        itemView.findViewById<TextView>(R.id.eldaren_desc).text = content
                    } else {
                        content = entity.content ?: ""
                        // Content with eldaren markup is hidden rather than shown as text. That
                        // means anything containing eldaren-main, or a "<div id=" block
                        // containing eldaren-summary.
                        if (!content.isNullOrEmpty() && !content.contains("eldaren-main") &&
                                !(content.contains("eldaren-summary") && content.startsWith("<div id="))) {
                            itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
                            if (content.startsWith("智能摘要")) {
                                // Removes the four-character 智能摘要 prefix and also the last
                                // character. coerceAtLeast keeps the end index from falling below
                                // the start, so content that is only the prefix becomes empty
                                // instead of throwing. Example: "智能摘要abc" has lastIndex 6 and
                                // yields "ab".
                                content = content.substring(4, content.lastIndex.coerceAtLeast(4))
                            }
                            itemView.findViewById<TextView>(R.id.eldaren_desc).text = formatHtml(content)
                        } else {
                            itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.GONE
                        }
                    }
                }
            }

            // 设置收集时间
            itemView.findViewById<TextView>(R.id.eldaren_time).post {
                // post runs this after the current bind returns, on the view's message queue. The
                // lambda captures this entity's collect time.
                itemView.findViewById<TextView>(R.id.eldaren_time).text = formatTime(entity.collectTime)
            }
        }

    }


}
