/*
 * Function object that returns the font weight ListView inside the given FontWeightView each call.
 */
package com.obnevio.supernote.views

import android.widget.ListView
import com.obnevio.eldaren.R

internal class FontWeightListViewFactory(private val fontWeightView: FontWeightView) : () -> ListView {

    override fun invoke(): ListView {
        return fontWeightView.findViewById<ListView>(R.id.listview_font_weight)
    }
}
