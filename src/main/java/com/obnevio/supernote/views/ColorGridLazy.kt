/*
 * Returns the GridView with id color from the font color view, repeating the lookup on each
 * invoke.
 */
package com.obnevio.supernote.views

import android.widget.GridView
import com.obnevio.eldaren.R

internal class ColorGridLazy(private val fontColorView: FontColorView) : Function0<GridView> {
    override fun invoke(): GridView {
        return fontColorView.findViewById<GridView>(R.id.color)
    }
}
