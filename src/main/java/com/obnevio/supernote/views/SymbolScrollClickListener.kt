package com.obnevio.supernote.views

import android.view.View

/** Scrolls the symbol list down by its own height. */
internal class SymbolScrollClickListener(private val panel: InsertLatexDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // Scrolling by the view's own current height moves the list one visible page down.
        panel.symbolRecycler.scrollBy(0, panel.symbolRecycler.height)
    }
}
