/*
 * Heading panel with four choices in fixed order: H1, H2, H3 and T, each a WeightItem holding its
 * icon, CeEditor value and chosen flag. During construction the item whose heading value equals
 * param is marked. WeightAdapter shows each item's icon in its selected state. A click builds a
 * FontWeightSelectionHandler from the matching map entry and this view, then invokes it with the
 * position.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import com.obnevio.eldaren.R
import com.obnevio.note.composer.richtext.command.CeEditor

/**
 * Heading panel: title 1-3 and body text; tapping one selects it and sets or clears the heading.
 * [param] is the current heading value, [callback] gets the tracking event name.
 */
class FontWeightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    dispatcher: FormattingBarView.CeCommandDispatcher?,
    param: String = "",
    val callback: ((command: String) -> Unit)? = null
) : LinearLayout(context, attrs, defStyle) {

    class WeightItem(val icon: Int, val heading: CeEditor) {
        private var chosen = false
        fun setSelected(selected: Boolean) {
            chosen = selected
        }
        fun isSelected(): Boolean = chosen
    }

    val formattingBar: FormattingBarView.CeCommandDispatcher? = dispatcher
    /**
     * linkedMapOf keeps insertion order, so a list position, its items index and its entries index
     * all name the same heading.
     */
    private val headings = linkedMapOf(
        R.drawable.ic_h1 to CeEditor.H1,
        R.drawable.ic_h2 to CeEditor.H2,
        R.drawable.ic_h3 to CeEditor.H3,
        R.drawable.ic_t to CeEditor.T
    )
    val items: List<WeightItem> = headings.map { WeightItem(it.key, it.value) }
    var adapter: BaseAdapter? = null
        private set
    /**
     * Created on first use, in init after view_font_weight has been inflated.
     */
    private val listView: ListView by lazy(FontWeightListViewFactory(this))

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_weight, this, true)
        // The match is exact; a param equal to no heading value leaves every item unselected.
        items.forEach { it.setSelected(it.heading.value == param) }
        adapter = WeightAdapter()
        listView.adapter = adapter
        // The entries are taken once, so a click's position maps straight to its icon and heading.
        val entries = headings.entries.toList()
        // A new handler is built for each click and gets both the entry and the position.
        listView.setOnItemClickListener { _, _, position, _ ->
            FontWeightSelectionHandler(entries[position], this).invoke(position)
        }
    }

    private inner class WeightAdapter : BaseAdapter() {
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): Any = items[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled row is reused only when it is an ImageView; otherwise a new one is made.
            val imageView = convertView as? ImageView ?: ImageView(context)
            imageView.setImageResource(items[position].icon)
            // The selected state marks the heading currently in use.
            imageView.isSelected = items[position].isSelected()
            return imageView
        }
    }
}
