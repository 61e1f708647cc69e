package com.evernote.ui

import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView adapter over a list of items that callers replace as a whole. */
abstract class RecyclerViewHeaderAdapter<T>(items: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected var items: List<T> = items
        private set

    /** Shows [newItems] in place of the current items. */
    fun setItems(newItems: List<T>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
