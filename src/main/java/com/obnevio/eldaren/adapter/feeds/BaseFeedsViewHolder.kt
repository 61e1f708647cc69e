/*
 * Plain holder that the feed adapter creates for every row; items look up their own views.
 */
package com.obnevio.eldaren.adapter.feeds

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BaseFeedsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
