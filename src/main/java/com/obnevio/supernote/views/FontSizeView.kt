/*
 * Font size panel built from a fixed list of seven sizes, 12 to 30, shown in a ListView by
 * SizeAdapter. Each SizeItem keeps its own chosen flag, which the adapter turns into the row's
 * selected state. setCurrentFontSize marks the item matching the editor's size. A row click passes
 * its position to a FontSizeSelectionHandler built on this view. mode and selectedEvent stay on
 * the view for that handler.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.eldaren.R
import app.blocktype.NoteBackground

/**
 * Font size panel: a list of sizes; tapping one selects it and applies it to the note, or to the
 * selected smart-table column in smart-table mode.
 */
class FontSizeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    dispatcher: FormattingBarView.CeCommandDispatcher?,
    val mode: NoteBackground = NoteBackground.SUPER_NOTE,
    val selectedEvent: EditTableColumnTitleEvent? = null
) : LinearLayout(context, attrs, defStyle) {

    class SizeItem(val size: Int) {
        var isChosen = false
            private set

        fun select(selected: Boolean) {
            isChosen = selected
        }
    }

    val formattingBar: FormattingBarView.CeCommandDispatcher? = dispatcher
    /**
     * The order is fixed, so a clicked position is also the index into items.
     */
    val items: List<SizeItem> = listOf(12, 14, 16, 18, 20, 24, 30).map { SizeItem(it) }
    var adapter: BaseAdapter? = null
        private set
    /**
     * Built on first use. That use is in init, after view_font_size has been inflated into this
     * view.
     */
    private val listView: ListView by lazy(FontSizeListViewProvider(this))

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_size, this, true)
        adapter = SizeAdapter()
        listView.adapter = adapter
        // The handler is created once and serves every click.
        val onSelected = FontSizeSelectionHandler(this)
        listView.setOnItemClickListener { _, _, position, _ -> onSelected(position) }
    }

    /** Marks the item whose size equals [fontSize]; a blank or unknown size leaves none marked. */
    fun setCurrentFontSize(fontSize: String) {
        // The match is on text after trimming: "16 " marks 16, while "16px" or "16.0" mark
        // nothing.
        items.forEach { it.select(it.size.toString() == fontSize.trim()) }
        adapter?.notifyDataSetChanged()
    }

    private inner class SizeAdapter : BaseAdapter() {
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): Any = items[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A recycled row is reused only when it is a TextView; otherwise a new one is made.
            val textView = convertView as? TextView ?: TextView(context)
            textView.text = items[position].size.toString()
            // The selected state is what sets the current size apart from the others.
            textView.isSelected = items[position].isChosen
            return textView
        }
    }
}
