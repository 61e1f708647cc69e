/*
 * Holder type that ScreenContentTypeAdapter checks to bind content-type filter rows.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScreenContentTypeViewHolder(view: View) : RecyclerView.ViewHolder(view)
