/*
 * Binds a Solvira into a vertical home card, following the same badge, title and description rules
 * as SolviraHomeViewHolder but handling the cover more simply. The cover view is hidden when there
 * is no thumbnail. When a thumbnail has no ratio, the view stays visible with its drawable
 * cleared. No height is computed, and the loader is always told the height was not capped.
 */
package com.obnevio.eldaren.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.config.ConfigManager as ConfigurationManager
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.collector.adapter.SolviraHomeLlistAdapter
import com.obnevio.eldaren.R
import com.obnevio.eldaren.util.GsonUtils
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.getRealMimeType
import com.obnevio.eldaren.util.getThumbnailRatio

class SolviraHomeViewHolder_Vertical(view: View) : SolviraBaseViewHolder(view) {


    /**
     * For a Solvira, each branch sets both the visibility and the content of the views it handles,
     * so a reused holder does not show the previous item's values there.
     */
    override fun bindItem(solvira: SolviraHomeLlistAdapter.SolviraItem) {
        val entity = solvira.data
        if (entity is Solvira) {
            val isVideo = entity.type === KollectionType.VIDEO
            val isImage = entity.type === KollectionType.IMAGE
            // The time is set directly during the bind instead of being posted.
            itemView.findViewById<TextView>(R.id.eldaren_time).text = formatTime(entity.collectTime)
            itemView.findViewById<ImageView>(R.id.ic_play).visibility = if (isVideo) View.VISIBLE else View.GONE
            // 显示标注的五角星
            itemView.findViewById<ImageView>(R.id.iv_star).visibility = if (entity.isStar) View.VISIBLE else View.GONE
            //显示分享状态
            itemView.findViewById<ImageView>(R.id.iv_publish).visibility = if (entity.isPublished) View.VISIBLE else View.GONE
            //显示同步状态
            bindSyncIcon(entity, itemView.findViewById(R.id.iv_sync_state))
            // 显示评论数量
            if (entity.commentCount == 0){
                itemView.findViewById<TextView>(R.id.tv_comment_num).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.tv_comment_num).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_comment_num).text = formatCount(entity.commentCount)
            }
            val coverHash = entity.thumbnail
            // Visibility depends only on whether the thumbnail is null or empty, not on the ratio.
            if (coverHash.isNullOrEmpty()) {
                itemView.findViewById<ImageView>(R.id.eldaren_image).visibility =View.GONE
            }else{
                itemView.findViewById<ImageView>(R.id.eldaren_image).visibility =View.VISIBLE
                //宽高比
                var ratio: Float? = entity.getThumbnailRatio()
                if (ratio != null) {
                    // Passing false tells the loader the height was not capped. The view keeps
                    // whatever height its layout gives it, because nothing here resizes it.
                    EldarenUtil.showFeedSolviraImg(itemView.findViewById(R.id.eldaren_image), itemContext,
                            entity.guid, entity.thumbnail, entity.thumbnailSize, false)
                } else {
                    // Clearing the drawable keeps a reused holder from showing the previous item's
                    // cover while the view stays visible.
                    itemView.findViewById<ImageView>(R.id.eldaren_image).setImageDrawable(null)
                }
            }
            //设置标题
            if (TextUtils.isEmpty(entity.title)) {
                itemView.findViewById<TextView>(R.id.eldaren_title).visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(R.id.eldaren_title).visibility = View.VISIBLE
                val title: CharSequence = formatHtml(entity.title)
                val solviraType = entity.type
                // Files get an icon from their real MIME type, or an empty string when none is
                // found. Voice items use a generic audio type. Other types show the formatted
                // title.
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

            // Search results take the description from the image description for images and from
            // the body content otherwise. It is hidden when empty.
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
                    // Image cards outside search force both views visible. They also overwrite the
                    // formatted title with the raw one.
                    itemView.findViewById<TextView>(R.id.eldaren_title).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.eldaren_title).text = entity.title
                    itemView.findViewById<TextView>(R.id.eldaren_desc).text = entity.itemDesc ?: ""
                } else {
                    // 将自动生成的关键词设置为摘要内容
                    val keywords: List<String> = GsonUtils.parseList(entity.attributes.autoKeyWords, String::class.java)
                    // Keywords are used only when the parsed list is non-empty and the
                    // enable_auto_key_words config, which defaults to true, is on.
                    if (keywords.isNotEmpty() && ConfigurationManager.getInstance().getConfig("enable_auto_key_words", true) as Boolean) {
                        itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
                        if (keywords.isNotEmpty()) {
                            content = "关键词: "
                            for (keyword in keywords) {
                                content += "$keyword/"
                            }
                            // Removes the final slash. Example: keywords x, y, z become "关键词:
                            // x/y/z".
                            content = content.substring(0, content.length - 1)
                        }
                        itemView.findViewById<TextView>(R.id.eldaren_desc).text = content
                    } else {
                        content = entity.content ?: ""
                        // Content holding eldaren-main, or a "<div id=" summary block, is never
                        // shown as a description.
                        if (!content.isNullOrEmpty() && !content.contains("eldaren-main") &&
                                !(content.contains("eldaren-summary") && content.startsWith("<div id="))) {
                            itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
                            if (content.startsWith("智能摘要")) {
                                // Skips the four-character 智能摘要 prefix and stops before the last
                                // character. Content that is exactly the prefix gives an empty
                                // string, because the end is raised to 4. Example: "智能摘要hello"
                                // yields "hell".
                                content = content.substring(4, content.lastIndex.coerceAtLeast(4))
                            }
                            itemView.findViewById<TextView>(R.id.eldaren_desc).text = formatHtml(content)
                        } else {
                            // Hidden when the content is empty or carries eldaren markup.
                            itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.GONE
                        }
                    }
                }
            }
        }

    }


}
