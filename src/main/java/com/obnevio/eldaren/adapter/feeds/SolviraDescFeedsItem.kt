/*
 * Adds a description line to the image-and-content row. The parent bind hides the description
 * first, and this bind then shows itemDesc only when it is non-empty.
 */
package com.obnevio.eldaren.adapter.feeds

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.obnevio.eldaren.R

class SolviraDescFeedsItem : ImageAndContentFeedsItem() {

    @SuppressLint("StringFormatMatches")
    override fun bind(holder: BaseFeedsViewHolder, position: Int) {
        super.bind(holder, position)
        val solvira = data
        val desc = solvira?.itemDesc
        // A null or empty description keeps the view gone, so no text is left over from a recycled
        // row.
        if (desc.isNullOrEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.GONE

        } else {
            holder.itemView.findViewById<TextView>(R.id.eldaren_desc).visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.eldaren_desc).text = desc

        }
    }
}
