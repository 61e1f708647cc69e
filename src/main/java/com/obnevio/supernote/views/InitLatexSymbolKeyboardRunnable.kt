package com.obnevio.supernote.views

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Lays the symbol keyboard out as a grid once the recycler has its width: one column per 50 dp.
 */
internal class InitLatexSymbolKeyboardRunnable(private val dialog: InsertLatexDialog) : Runnable {
    override fun run() {
        InsertLatexDialog.symbolRecycler(dialog).layoutManager =
            GridLayoutManager(dialog.context, InsertLatexDialog.symbolColumnCountOf(dialog))
    }
}
