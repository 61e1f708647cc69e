/*
 * Bare RecyclerView holder that wraps the given row view and adds no binding of its own.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view)
