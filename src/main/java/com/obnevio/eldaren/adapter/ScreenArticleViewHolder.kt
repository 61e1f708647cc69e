/*
 * Holder type that ScreenContentTypeAdapter checks to bind article rows.
 */
package com.obnevio.eldaren.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ScreenArticleViewHolder(view: View) : RecyclerView.ViewHolder(view)
