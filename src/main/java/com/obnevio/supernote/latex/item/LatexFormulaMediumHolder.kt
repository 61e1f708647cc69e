/*
 * Binds a formula row: Glide loads the image found at a fixed base address joined with the Latex's
 * image path and shows it in the row's ImageView.
 */
package com.obnevio.supernote.latex.item

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnevio.eldaren.R
import com.obnevio.supernote.latex.bean.Latex

class LatexFormulaMediumHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val image = itemView.findViewById<ImageView>(R.id.iv_formula_img)

    fun bind(formula: Latex) {
        // Because the request targets the same ImageView, it cancels any load still pending from a
        // previous bind of this recycled holder.
        Glide.with(image)
            .load("https://cdn.example/mobile_math_latexs${formula.image}")
            .into(image)
    }
}
