/*
 * Shows a list of color swatches in which one row at a time can be marked as selected.
 * replaceItems loads the list, and each view holder's bind paints the swatch plus a selection
 * frame that depends on the shared selectedPosition. A row click first reports the adapter
 * position and the clicked view to the listener set through setClickListener. It then moves
 * selectedPosition to that row and rebinds every row, so the old and new selections both repaint.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.util.UiUtils
import com.obnevio.eldaren.R

/**
 * Each of these looks up a child view by id every time it is read, and throws if the row layout
 * lacks that id.
 */
private val View.bgColor1 get() = findViewById<View>(R.id.bgColor1)!!
private val View.bgColor2 get() = findViewById<View>(R.id.bgColor2)!!
private val View.color get() = findViewById<View>(R.id.color)!!

class NewPictureColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Created on first access and then always the same list, which replaceItems clears and
     * refills.
     */
    private val items by lazy { arrayListOf<PictureColorItem>() }
    /**
     * Starts at -1, so no row is drawn as selected until the first click; replaceItems does not
     * reset it.
     */
    private var selectedPosition = -1
    private var clickListener: ((Int, View) -> Unit)? = null

    override fun getItemCount() = items.size

    @SuppressLint("NotifyDataSetChanged")
    fun replaceItems(items: List<PictureColorItem>) {
        // Sends a removal and then an insertion instead of a full refresh. For example, replacing
        // 5 items with 3 sends a removal of range 0 to 4 and then an insertion of 3 at 0; an empty
        // old list skips the removal.
        val size = this.items.size
        if (size > 0) {
            this.items.clear()
            notifyItemRangeRemoved(0, size)
        }
        this.items.addAll(items)
        notifyItemRangeInserted(0, items.size)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as NewPictureColorViewHolder
        vh.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        NewPictureColorViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_new_pic_color_layout, parent, false)
        )

    fun setClickListener(clickListener: ((Int, View) -> Unit)?) {
        this.clickListener = clickListener
    }

    inner class NewPictureColorViewHolder(view: View): RecyclerView.ViewHolder(view) {

        // Notifies the caller, then marks the clicked item as the selected one.
        private val clickListener = View.OnClickListener {
            this@NewPictureColorAdapter.clickListener?.invoke(bindingAdapterPosition, it)
            selectedPosition = bindingAdapterPosition
            // A full refresh is needed because the previously selected row must also rebind to
            // drop its frame.
            notifyDataSetChanged()
        }

        fun bind(colorItem: PictureColorItem) {
            itemView.run {
                setOnClickListener(clickListener)
                bgColor1.background = GradientDrawable().apply {
                    setColor(Color.parseColor("#8AD7E5"))
                    cornerRadius = UiUtils.dpToPx(8).toFloat()
                }
                color.background = GradientDrawable().apply {
                    setColor(colorItem.color)
                    cornerRadius = UiUtils.dpToPx(8).toFloat()
                }
                // A selected row shows the outer frame and a fully opaque white inner background;
                // any other row hides the frame and uses black at 60% alpha.
                if (selectedPosition == bindingAdapterPosition) {
                    bgColor1.visibility = View.VISIBLE
                    bgColor2.background = GradientDrawable().apply {
                        setColor(Color.WHITE)
                        cornerRadius = UiUtils.dpToPx(8).toFloat()
                    }
                    bgColor2.alpha = 1f
                } else {
                    bgColor1.visibility = View.GONE
                    bgColor2.background = GradientDrawable().apply {
                        setColor(Color.BLACK)
                        cornerRadius = UiUtils.dpToPx(8).toFloat()
                    }
                    bgColor2.alpha = 0.6f
                }
            }
        }
    }

}
