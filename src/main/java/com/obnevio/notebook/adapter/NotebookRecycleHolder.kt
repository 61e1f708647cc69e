/*
 * Holds one notebook row and looks up its title view once, when built.
 */
package com.obnevio.notebook.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.eldaren.R

class NotebookRecycleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView : TextView = itemView.findViewById(R.id.item_notebook_title)
}
