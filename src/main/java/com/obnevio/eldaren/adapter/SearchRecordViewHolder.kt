/*
 * Holder type that SearchRecordAdapter creates and binds for each record row.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SearchRecordViewHolder(view: View) : RecyclerView.ViewHolder(view)
