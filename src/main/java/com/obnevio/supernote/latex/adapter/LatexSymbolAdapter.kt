/*
 * Shows Latex symbols in a RecyclerView with one layout and reports a tapped symbol's latex text
 * to the listener.
 */
package com.obnevio.supernote.latex.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.supernote.latex.bean.Latex
import com.obnevio.supernote.latex.item.LatexSymbolHolder

class LatexSymbolAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<Latex>()
    /**
     * Must be set before any tap, or the click throws UninitializedPropertyAccessException.
     */
    private lateinit var mOnItemClickListener: (String) -> Unit

    /**
     * Copies the entries, so later changes to the caller's list show only after another setItems
     * call.
     */
    fun setItems(list: List<Latex>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (String) -> Unit) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as LatexSymbolHolder).bind(items[position])
        holder.itemView.setOnClickListener {
            // Looks up the item by the position captured at bind time.
            mOnItemClickListener.invoke(items[position].latex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LatexSymbolHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.latex_item_symbol, parent, false)
        )
    }
}
