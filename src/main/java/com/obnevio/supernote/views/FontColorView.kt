/*
 * Shows a grid of colour swatches and sends the tapped colour to the editor through the dispatcher
 * that formattingBar provides. The type passed in picks the command: a foreground colour for
 * SUPER_NOTE, or a column foreground or background colour for SMART_TABLE and SMART_TABLE_BG. The
 * table commands use the position and column that event carries. The inner adapter holds the
 * selected index, and both taps and setCurrentColor change it and redraw the grid.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import app.blocktype.NoteBackground
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.eldaren.R

class FontColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    val formattingBar: FormattingBarView.CeCommandDispatcher?,
    type:NoteBackground = NoteBackground.SUPER_NOTE,
    event:EditTableColumnTitleEvent?=null
) : LinearLayout(context, null, defStyle) {

    /**
     * Resolved on first use, which comes after init inflates the layout; reading it any earlier
     * would find no grid.
     */
    private val gridView by lazy {
        findViewById<GridView>(R.id.font_color_grid_view)
    }

    private val selectedColors = arrayListOf("","","","")
    private val defaultColor = ""

    init {
        val colorArray = arrayOf("", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "",
            "", "", "", "", "")

        LayoutInflater.from(context).inflate(R.layout.view_font_color, this , true)
        gridView.adapter = InnerAdapter(getContext(),colorArray,type,event)
    }

    private inner class InnerAdapter(private val context: Context,
                                     val colors: Array<String>,
                                     val editorType: NoteBackground,
                                     val event: EditTableColumnTitleEvent?) : BaseAdapter() {
        private var selectedIndex = 0

        fun selectColor(color: Int){
            // Linear search: with duplicate entries the first match wins, and with no match the
            // index stays -1, so no cell is drawn as selected.
            var foundIndex = -1
            for (index in colors.indices){
                if(color==Color.parseColor(colors[index])){
                    foundIndex = index
                    break
                }
            }
            selectedIndex = foundIndex
            notifyDataSetChanged()
        }

        override fun getCount(): Int = colors.size


        override fun getItem(position: Int): Any {
            return colors[position]
        }


        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new item view is inflated on every call and convertView is never reused, which is
            // why the ViewHolder lint check is suppressed.
            val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_view_font_color, parent, false)
            val colorView = itemView.findViewById<RoundedImageView>(R.id.color_item)
            val whiteView = itemView.findViewById<RoundedImageView>(R.id.color_border)
            val itemStrokeView = itemView.findViewById<RoundedImageView>(R.id.color_stroke)
            val colorBorderView = itemView.findViewById<RoundedImageView>(R.id.color_container)
            whiteView.setImageDrawable(ColorDrawable(Color.WHITE))
            // Colours listed in selectedColors get a stroke, except on the selected cell, which
            // gets the border set below instead.
            if (selectedColors.contains(colors[position]) && selectedIndex!=position){
                itemStrokeView.setImageDrawable(ColorDrawable(Color.parseColor(defaultColor)))
                itemStrokeView.visibility = View.VISIBLE
            } else {
                itemStrokeView.visibility = View.GONE
            }

            colorView.setImageDrawable(ColorDrawable(Color.parseColor(colors[position])))
            // The selected cell's container is painted in the cell's own colour, or in
            // defaultColor for an empty entry; all other cells get white.
            if (selectedIndex == position){
                colorBorderView.setImageDrawable(ColorDrawable(Color.parseColor(if (colors[position]=="") defaultColor else colors[position])))
            } else
                colorBorderView.setImageDrawable(ColorDrawable(Color.WHITE))
            // The table commands send nothing when event is null, and a type matching no branch
            // sends nothing either, yet the selection still moves to the tapped cell.
            itemView.setOnClickListener {
                if(editorType == NoteBackground.SUPER_NOTE){
                    formattingBar?.getCommandDispatcher()?.setForeColor(colors[position])
                }else if(editorType == NoteBackground.SMART_TABLE){
                    if(event!=null){
                        formattingBar?.getCommandDispatcher()?.setSmartTableColumnForeColor(event.pos,event.column,colors[position])
                    }
                }else if(editorType == NoteBackground.SMART_TABLE_BG){
                    if(event!=null){
                        formattingBar?.getCommandDispatcher()?.setSmartTableColumnBackgroundColor(event.pos,event.column,colors[position])
                    }
                }
                this@InnerAdapter.selectedIndex = position
                notifyDataSetChanged()
            }
            return itemView
        }
    }

    /**
     * Relies on init having set an InnerAdapter on the grid. The colour is compared with the
     * parsed entries, so it must be an ARGB int.
     */
    fun setCurrentColor(currentColor: Int) {
        (gridView.adapter as InnerAdapter).selectColor(currentColor)
    }
}
