/*
 * A view holder that only wraps the given view and adds no behaviour.
 */
package com.obnevio.eldaren.mine.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RoomCountViewHolder(view: View) : RecyclerView.ViewHolder(view) {

}
