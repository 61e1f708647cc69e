/*
 * Feeds a RecyclerView of collected items in one of two modes: mode 0 shows Solvira entries and
 * mode 1 shows SolviraComment annotations, with an optional trailing row that uses the empty
 * layout. Mixed input lists are split by type into two backing lists, and viewMode then picks
 * which list sizes the adapter, which layout each row inflates and which branch of
 * onBindViewHolder fills it. showOriginal is read at bind time and selectable only when a holder
 * is created, and neither setter notifies the view. Comment events change the backing lists in
 * place and then redraw every row.
 */
package com.obnevio.collector.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.obnevio.eldaren.R
import com.obnevio.eldaren.adapter.SolviraBaseViewHolder
import com.obnevio.eldaren.adapter.SolviraEmptyiewHolder
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.GsonUtils
import com.obnevio.eldaren.util.SolviraCommentEvent
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.widget.ClickableSpanTouchListener
import com.obnevio.eldaren.widget.QuickNoteWebTextUtils
import com.obnevio.eldaren.widget.UnderlinedTextView
import eldaren.model.RecordChangeType

// View modes / view types: 0 = by content, 1 = by annotation, 2 = empty footer
class SolviraCommentAdapter(private val context: Context, val onItemClick: (Any) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both lists are filled from the same input, but only the one matching viewMode is displayed;
     * the other is kept, so switching mode needs no reload.
     */
    private val contentItems by lazy { ArrayList<Solvira>() }
    private val annotationItems by lazy { ArrayList<SolviraComment>() }

    /**
     * Size of the current mode's list, not counting the extra row. setItems and addItems recompute
     * it, onItemInserted raises it only in mode 1, and setViewMode leaves it unchanged.
     */
    var visibleCount = 0
        private set
    private var showOriginal: Boolean = false
    private var viewMode = 0

    private var selectable = false
    /**
     * When false, getItemCount adds one extra row at the end and getItemViewType reports type 2
     * for it.
     */
    private var showEmptyFooter = true

    override fun getItemViewType(position: Int): Int {
        // The extra-row check runs before the mode check, so the last row is type 2 in any mode.
        // For example, 5 annotations with showEmptyFooter false give itemCount 6, and position 5
        // is type 2.
        if (showEmptyFooter.not() && position == itemCount - 1) {
            return 2
        }
        return viewMode
    }

    /**
     * Replaces both lists and ignores objects of any other type. It does not notify the
     * RecyclerView, so the caller has to trigger the redraw.
     */
    fun setItems(data: List<Any>) {
        contentItems.clear()
        annotationItems.clear()
        for (item in data) {
            if (item is Solvira) {
                contentItems.add(item)
            } else if (item is SolviraComment) {
                annotationItems.add(item)
            }
        }
        visibleCount = if (viewMode == 0) {
            contentItems.size
        } else {
            annotationItems.size
        }
    }

    /**
     * Appends rather than replaces, and does not check for items that are already present. It then
     * recomputes visibleCount and redraws every row.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun addItems(data: List<Any>) {
        for (item in data) {
            if (item is Solvira) {
                contentItems.add(item)
            } else if (item is SolviraComment) {
                annotationItems.add(item)
            }
        }
        visibleCount = if (viewMode == 0) {
            contentItems.size
        } else {
            annotationItems.size
        }
        notifyDataSetChanged()
    }

    /**
     * Any viewMode other than 0 or 1 yields zero data rows, which leaves at most the extra type-2
     * row.
     */
    override fun getItemCount() = when (viewMode) {
        0 -> contentItems
        1 -> annotationItems
        else -> emptyList<Any>()
    }.size.let {
        if (showEmptyFooter) {
            it
        } else {
            it + 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: SolviraBaseViewHolder = when (viewType) {
            0 -> {
                ContentViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_collection_by_content, parent, false)
                )
            }

            1 -> {
                AnnotationViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_collection_by_annotation, parent, false)
                )
            }

            2 -> {
                SolviraEmptyiewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_collection_empty, parent, false)
                )
            }

            else -> {
                ContentViewHolder(
                    LayoutInflater.from(context).inflate(R.layout.item_collection_by_content, parent, false)
                )
            }
        }
        // selectable is copied into the holder only here, so a later setSelectable affects only
        // holders created after that call.
        holder.isUseHtml = selectable
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's class, not viewMode, decides which list is indexed. The type-2 holder
        // matches neither branch and is left unbound.
        if (holder is ContentViewHolder) {
            val solvira = contentItems[position]
            with(holder) {
                val isStar = solvira.isStar
                itemView.apply {
                    // Without a title, the content text takes the freed space: 3 lines instead of
                    // 2.
                    if (TextUtils.isEmpty(solvira.title)) {
                        findViewById<TextView>(R.id.title).visibility = View.GONE
                        findViewById<TextView>(R.id.content).maxLines = 3
                    } else {
                        findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.content).maxLines = 2
                    }
                    findViewById<ImageView>(R.id.iv_star).visibility = if (isStar) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.time).text = formatTime(solvira.collectTime)
                    findViewById<TextView>(R.id.title).text = formatHtml(solvira.title)
                    findViewById<TextView>(R.id.annotation_num).text = formatCount(solvira.commentCount)
                    val attributes = solvira.attributes.autoKeyWords
                    // Keywords take priority over the content text. The content is used only when
                    // autoKeyWords is empty.
                    if (!TextUtils.isEmpty(attributes)) {
                        val tagList = GsonUtils.parseList(attributes, String::class.java)
                        if (tagList.isNotEmpty()) {
                            // Each tag is followed by '/', and the last '/' is then cut off. For
                            // example, ["a","b"] becomes the prefix followed by "a/b".
                            var tags = "关键词: "
                            tagList.forEach { tag ->
                                tags += "$tag/"
                            }
                            // drop the trailing separator
                            tags = tags.substring(0, tags.length - 1)
                            findViewById<TextView>(R.id.content).text = tags
                        }
                    } else {
                        solvira.content?.let {
                            val result = if (it.contains("智能摘要")) {
                                // Drops the first four characters and the last one, so a
                                // 10-character string keeps indices 4 to 8. coerceAtLeast(4) keeps
                                // the end index from falling below the start, so a 4-character
                                // string gives an empty result instead of throwing.
                                it.substring(4, it.lastIndex.coerceAtLeast(4))
                            } else {
                                it
                            }
                            findViewById<TextView>(R.id.content).text = result
                        }
                    }

                    val thumbnail = solvira.thumbnail
                    if (thumbnail.isNullOrEmpty()) {
                        findViewById<ImageView>(R.id.image).visibility = View.GONE
                    } else {
                        findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                        // Runs only when a thumbnail is present; a null thumbnailSize is passed as
                        // 0.
                        EldarenUtil.showCollectionShopImg(
                            findViewById(R.id.image),
                            itemContext,
                            thumbnail,
                            solvira.thumbnailSize ?: 0L,
                            textSize,
                            textSize,
                            textSize,
                            textSize
                        )
                    }
                }
                // The listener is replaced on every bind, so a recycled row reports the item now
                // bound to it.
                holder.itemView.setOnClickListener {
                    onItemClick(solvira)
                }
            }
        } else if (holder is AnnotationViewHolder) {
            val annotation = annotationItems[position]
            with(holder) {
                itemView.apply {
                    // An empty serialized selection shows the image view, loaded from the Solvira
                    // guid and the selection, and hides the text group. Otherwise the row shows
                    // the trimmed selection with its highlights and hides the image.
                    if (annotation.isSerializeSelectionEmpty()) {
                        findViewById<Group>(R.id.gp_annotation_text).visibility = View.GONE
                        findViewById<ImageView>(R.id.annotation_img).visibility = View.VISIBLE
                        EldarenUtil.showCollectionImg(
                            findViewById<ImageView>(R.id.annotation_img),
                            itemContext,
                            annotation.solviraGuid,
                            annotation.selection,
                            null
                        )
                    } else {
                        findViewById<Group>(R.id.gp_annotation_text).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.annotation_img).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_content).text = QuickNoteWebTextUtils.buildHighlightText(
                            itemContext,
                            annotation.selection.trim(),
                            highlights = annotation.highlights
                        )
                    }
                    findViewById<TextView>(R.id.tv_time).text =
                        String.format(
                            itemContext.getString(R.string.eldaren_detail_comment_edit_at),
                            formatTime(annotation.updateTime)
                        )

                    // When showOriginal is set, the comment is read through
                    // SolviraFileRepository instead of taken from the stored content.
                    val content = if (showOriginal) {
                        // Called during every bind of an annotation row while showOriginal is set.
                        SolviraFileRepository.readComment(annotation.solviraGuid, annotation.guid)
                    } else {
                        annotation.content
                    }

                    val spanned = QuickNoteWebTextUtils.buildCapsuleText(
                        itemContext,
                        content,
                        annotation.tags,
                        annotation.highlights
                    )

                    findViewById<UnderlinedTextView>(R.id.tv_annotation).text = spanned
                    // The touch listener is given the same spanned text that was just set on the
                    // view.
                    findViewById<UnderlinedTextView>(R.id.tv_annotation).setOnTouchListener(ClickableSpanTouchListener(spanned))
                }
                holder.itemView.setOnClickListener {
                    onItemClick(annotation)
                }
            }
        }
    }

    /**
     * Does not notify the view; only rows bound after this call use the new source.
     */
    fun setShowOriginal(showOriginal: Boolean) {
        this.showOriginal = showOriginal
    }

    @SuppressLint("NotifyDataSetChanged")
    fun hideEmptyFooter(hide: Boolean) {
        if (hide) {
            showEmptyFooter = false
            notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setViewMode(viewMode: Int) {
        // visibleCount keeps the previous mode's size until the next setItems or addItems call.
        this.viewMode = viewMode
        notifyItemRangeChanged(0, contentItems.size)
        notifyDataSetChanged()
    }

    fun setSelectable(selectable: Boolean) {
        this.selectable = selectable
    }

    /**
     * Only INSERT events are handled; any other type returns without a redraw.
     */
    fun onItemInserted(event: SolviraCommentEvent) {
        if (event.operateType == RecordChangeType.INSERT) {
            if (viewMode == 0) {
                // In content mode, the new comment only raises commentCount on each Solvira
                // whose guid matches.
                contentItems.forEach {
                    if (it.guid == event.solviraGuid) {
                        it.commentCount = it.commentCount + 1
                    }
                }
            } else if (viewMode == 1) {
                // A null annotation adds no row, but the redraw below still runs.
                event.annotation?.let {
                    annotationItems.add(it)
                    visibleCount++
                }
            }
            // visibleCount goes up only when a row was added.
            notifyDataSetChanged()
        }
    }

    /**
     * Both holders add nothing to the base class; they exist so that onBindViewHolder can tell the
     * two row kinds apart by class.
     */
    class ContentViewHolder(view: View) : SolviraBaseViewHolder(view)

    class AnnotationViewHolder(view: View) : SolviraBaseViewHolder(view)
}
