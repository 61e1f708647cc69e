/*
 * Holder type that ScreenContentTypeAdapter checks to bind sort rows.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScreenSortViewHolder(view: View): RecyclerView.ViewHolder(view)
