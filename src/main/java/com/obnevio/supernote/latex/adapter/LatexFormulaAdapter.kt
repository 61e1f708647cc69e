/*
 * Feeds a RecyclerView a flat list of rows, each tagged with the view type that picks its layout
 * and holder. updateItems rebuilds the list with title rows inserted, and binding sends a tapped
 * formula's latex text to the listener from setOnItemClickListener.
 */
package com.obnevio.supernote.latex.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.supernote.latex.bean.Latex
import com.obnevio.supernote.latex.item.LatexFormulaLargeHolder
import com.obnevio.supernote.latex.item.LatexFormulaMediumHolder
import com.obnevio.supernote.latex.item.LatexFormulaTitleHolder

class LatexFormulaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // view types: 1 = title, 2 = medium formula, 3 = large formula
    private val items = ArrayList<Pair<Int, Any>>()
    /**
     * Unset until setOnItemClickListener runs; a formula tap before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mOnItemClickListener: (String) -> Unit

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].first
    }

    /**
     * Medium formulas share one title row, skipped when that list is empty, while each large
     * formula gets its own title from its name. For example, medium [a, b] and large [c] give five
     * rows typed 1, 2, 2, 1, 3: title, a, b, c's name, c.
     */
    fun updateItems(latexMediumList: List<Latex>, latexLargeList: List<Latex>) {
        items.clear()

        if (latexMediumList.isNotEmpty()) {
            val title = Evernote.getAppContext().getString(R.string.latex_function)
            items.add(Pair(1, title))
            latexMediumList.forEach {
                items.add(Pair(2, it))
            }
        }

        latexLargeList.forEach {
            items.add(Pair(1, it.name))
            items.add(Pair(3, it))
        }
        // The whole list is replaced, so every visible row is rebound.
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: (String) -> Unit) {
        mOnItemClickListener = listener
    }

    /**
     * Each cast relies on the holder having been made from the same view type as the row, so each
     * pair's type and payload must match.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LatexFormulaTitleHolder) {
            holder.bind(items[position].second as String)
        } else if (holder is LatexFormulaMediumHolder) {
            val formula = items[position].second as Latex
            holder.bind(formula)
            holder.itemView.setOnClickListener {
                mOnItemClickListener.invoke(formula.latex)
            }
        } else if (holder is LatexFormulaLargeHolder) {
            val formula = items[position].second as Latex
            holder.bind(formula)
            holder.itemView.setOnClickListener {
                mOnItemClickListener.invoke(formula.latex)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                LatexFormulaTitleHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.latex_item_formula_title, parent, false)
                )
            }

            2 -> {
                LatexFormulaMediumHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.latex_item_formula_medium, parent, false)
                )
            }

            else -> {
                // Any view type other than 1 or 2 lands here and gets the large layout.
                LatexFormulaLargeHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.latex_item_formula_large, parent, false)
                )
            }
        }

    }
}
