/*
 * Shows a plain list of color swatches with no selection state, and each row is bound by
 * PictureColorViewHolder. setData replaces the whole list and refreshes every row.
 */
package com.obnevio.eldaren.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R

class PictureColorAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items by lazy { arrayListOf<PictureColorItem>() }

    override fun getItemCount() = items.size

    /**
     * Copies the elements into items, so later changes to the caller's list do not show until
     * setData is called again.
     */
    fun setData(list: List<PictureColorItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as PictureColorViewHolder
        vh.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        PictureColorViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pic_color_layout, parent, false)
        )

}
