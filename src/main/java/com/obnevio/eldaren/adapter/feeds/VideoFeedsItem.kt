/*
 * A video row that reuses the image-and-content layout and bind, then shows the play icon that the
 * parent bind hides.
 */
package com.obnevio.eldaren.adapter.feeds

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import com.obnevio.eldaren.R

class VideoFeedsItem : ImageAndContentFeedsItem() {

    @SuppressLint("StringFormatMatches")
    override fun bind(holder: BaseFeedsViewHolder, position: Int) {
        super.bind(holder, position)
        holder.itemView.findViewById<ImageView>(R.id.iv_play).visibility = View.VISIBLE
    }
}
