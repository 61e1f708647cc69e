/*
 * Holds a formula section's title row, and each bind writes the given text into its TextView.
 */
package com.obnevio.supernote.latex.item

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R

class LatexFormulaTitleHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * The view is looked up once per holder, so repeated binds after recycling skip findViewById.
     */
    private val title = itemView.findViewById<TextView>(R.id.tv_formula_title)

    fun bind(text: String) {
        title.text = text
    }
}
