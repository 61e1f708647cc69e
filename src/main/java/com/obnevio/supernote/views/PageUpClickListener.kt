/*
 * On each click, scrolls the symbol list up by its own visible height, one page back.
 */
package com.obnevio.supernote.views

import android.view.View

class PageUpClickListener(private val panel: InsertLatexDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        panel.symbolRecycler.scrollBy(0, -panel.symbolRecycler.height)
    }
}
