/*
 * Click listener that passes its InsertLatexDialog to InsertLatexDialog.restoreWindowFlags.
 */
package com.obnevio.supernote.views

import android.view.View

internal class FormulaClickListener(private val dialog: InsertLatexDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        InsertLatexDialog.restoreWindowFlags(dialog)
    }
}
