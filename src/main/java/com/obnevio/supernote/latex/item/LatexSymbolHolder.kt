/*
 * Binds a symbol cell. It uses the bundled drawable when one is set, and otherwise has Glide load
 * the Latex's image path from a fixed base address.
 */
package com.obnevio.supernote.latex.item

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnevio.eldaren.R
import com.obnevio.supernote.latex.bean.Latex

class LatexSymbolHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val image = itemView.findViewById<ImageView>(R.id.iv_symbol_img)

    fun bind(latex: Latex) {
        // The value -1 means there is no bundled drawable. Any other imgResId is set directly and
        // no network request is made.
        if (latex.imgResId != -1) {
            image.setImageResource(latex.imgResId)
        } else {
            Glide.with(image)
                .load("https://cdn.example/mobile_math_latexs${latex.image}")
                .into(image)
        }
    }
}
