/*
 * Returns the font size ListView found by id in the given font size view, repeating the lookup on
 * each invoke.
 */
package com.obnevio.supernote.views

import android.widget.ListView
import com.obnevio.eldaren.R

internal class FontSizeListViewProvider(private val fontSizeView: FontSizeView) : Function0<ListView> {
    override fun invoke(): ListView {
        return fontSizeView.findViewById<ListView>(R.id.listview_font_size)
    }
}
