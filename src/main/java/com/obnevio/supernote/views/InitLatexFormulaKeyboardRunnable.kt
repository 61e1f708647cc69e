package com.obnevio.supernote.views

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Lays the formula keyboard out as a grid once the recycler has its width: medium formulas take
 * one column of 69 dp each, while titles and large formulas take a whole row.
 */
internal class InitLatexFormulaKeyboardRunnable(private val dialog: InsertLatexDialog) : Runnable {
    override fun run() {
        val columns = InsertLatexDialog.formulaColumnCountOf(dialog)
        val adapter = InsertLatexDialog.formulaAdapter(dialog)
        InsertLatexDialog.formulaRecycler(dialog).layoutManager =
            GridLayoutManager(dialog.context, columns).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // view type 2 is a medium formula; titles (1) and large formulas (3) fill the row
                    override fun getSpanSize(position: Int): Int =
                        if (adapter.getItemViewType(position) == 2) 1 else columns
                }
            }
    }
}
