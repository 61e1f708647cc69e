/*
 * Backs three lists (sort options, content-type filters and article types) but shows only one of
 * them at a time, chosen by a single mode field that the latest add call sets. getItemCount,
 * getItemViewType and onCreateViewHolder all read that mode, so every row in the list is of one
 * kind. onBindViewHolder picks its binding by holder class and reads the list for that kind by
 * position. It wires the optional callbacks, each of which gets the row position. Add calls only
 * append, so the lists grow and are never cleared.
 */
package com.obnevio.eldaren.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SortBean
import extensions.setTextColorRes
import eldaren.model.AiScreenType
import eldaren.model.TypeFilterOption
import org.jetbrains.anko.sdk27.coroutines.onClick

class ScreenContentTypeAdapter(
        val onHeaderClick: ((position: Int) -> Unit)? = null,
        private val onTileClick: ((position: Int) -> Unit)? = null,
        private val onValueClick: ((position: Int) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mode 0 means sort rows and is the default, so an adapter with nothing added reports
     * sortData's size, which is 0.
     */
    private var viewType: Int = 0
    private val TYPE_CONTENT_TYPE = 1
    private val TYPE_ARTICLE = 2

    /**
     * Each kind keeps its own list, so switching mode leaves the other lists' items stored but not
     * shown.
     */
    private var sortData = ArrayList<SortBean>()

    private var contentTypeData = ArrayList<TypeFilterOption>()

    private var articleData = ArrayList<AiScreenType>()


    /**
     * The count follows the mode: after addSorts with 3 items and then addContentTypes with 5, the
     * count is 5 and the 3 sorts are hidden.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> sortData.size
            TYPE_CONTENT_TYPE -> contentTypeData.size
            TYPE_ARTICLE -> articleData.size
            else -> 0
        }
    }

    /**
     * Data is appended, not replaced; two calls with 2 items each show 4 rows. A full refresh is
     * needed because the row kind may have changed.
     */
    fun addArticles(data: List<AiScreenType>) {
        this.viewType = TYPE_ARTICLE
        this.articleData.addAll(data)
        notifyDataSetChanged()
    }

    fun addContentTypes(data: List<TypeFilterOption>) {
        this.viewType = TYPE_CONTENT_TYPE
        this.contentTypeData.addAll(data)
        notifyDataSetChanged()
    }

    fun addSorts(data: List<SortBean>) {
        this.viewType = 0
        this.sortData.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Every position returns the current mode, so after a mode change RecyclerView needs holders
     * of the new type instead of rebinding holders of the old class.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    /**
     * The holder class follows the viewType argument, which reports the adapter's current mode, and
     * any type other than 0 or 1 gets an article holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> ScreenSortViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_screen_sort, parent, false))
            TYPE_CONTENT_TYPE -> ScreenContentTypeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_screen_content_type, parent, false))
            else -> ScreenArticleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_screen_article, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This row click reaches onHeaderClick only for sort rows, because the content-type and
        // article branches below replace it with an onValueClick listener.
        holder.itemView.setOnClickListener {
            onHeaderClick?.invoke(position)
        }
        if (holder is ScreenSortViewHolder) {
            val sortBean = sortData[position]
            val tileClickListener = onTileClick
            val valueClickListener = onValueClick
            with(holder) {
                val itemSortTile = itemView.findViewById<TextView>(R.id.tv_sort_tile)
                val itemSortValue = itemView.findViewById<TextView>(R.id.tv_sort_value)
                // A selected sort gets the select color on both its title and its value text.
                val tColor = if (sortBean.isSelect) R.color.screen_select_true else R.color.eldaren_main_text
                itemSortTile.text = itemSortTile.context.getString(sortBean.sort.sortTitleRes)
                itemSortTile.setTextColorRes(tColor)
                // The title and value each have their own click listener, so tapping either one
                // reports to that callback instead of the row's listener.
                itemSortTile.onClick {
                    tileClickListener?.invoke(position)
                }
                // orderByDesc is used as a string resource id.
                itemSortValue.text = itemSortValue.context.getString(sortBean.orderByDesc)
                itemSortValue.setTextColorRes(tColor)
                itemSortValue.onClick {
                    valueClickListener?.invoke(position)
                }
            }
        } else if (holder is ScreenContentTypeViewHolder) {
            val typeFilterOption = contentTypeData[position]
            with(holder) {
                itemView.setOnClickListener { onValueClick?.invoke(position) }
                val tvType = itemView.findViewById<TextView>(R.id.tv_type)
                tvType.text = tvType.context.getString(typeFilterOption.text)
                // Disabled options only get the disabled text color; their background is left as
                // it is.
                if (!typeFilterOption.clickEnable) {
                    tvType.setTextColorRes(R.color.screen_click_enable_false)
                } else {
                    tvType.setTextColor(if (typeFilterOption.select) {
                        ContextCompat.getColor(tvType.context, R.color.screen_select_true)
                    } else {
                        ContextCompat.getColor(tvType.context, R.color.eldaren_main_text)
                    })
                    // Resource 0 clears the background of an unselected option.
                    tvType.setBackgroundResource(if (typeFilterOption.select) {
                        R.drawable.bg_screeen_select
                    } else {
                        0
                    })
                }
            }
        } else if (holder is ScreenArticleViewHolder) {
            val article = articleData[position]
            with(holder) {
                itemView.setOnClickListener { onValueClick?.invoke(position) }
                val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
                val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
                val ivTag = itemView.findViewById<ImageView>(R.id.iv_tag)
                // Content, image and title all come from resource ids on the AiScreenType.
                tvContent.text = Evernote.getEvernoteApplicationContext().getString(article.content)
                ivTag.setImageResource(article.imgRes)
                tvTitle.text = tvTitle.context.getString(article.title)
                // A selected article's title uses the highlight color.
                tvTitle.setTextColorRes(if (article.select) R.color.collection_detail_extract_highlight else R.color.eldaren_main_text)
            }
        }
    }
}
