/*
 * Invoked with a LaTeX string, it inserts it through the dialog's editorBridge when present. It
 * then maps the tab checked at that moment to a fixed name for the dialog's callback.
 */
package com.obnevio.supernote.views

import android.widget.RadioGroup
import com.obnevio.eldaren.R

/**
 * Inserts the chosen formula and reports which tab it came from.
 */
internal class FormulaTabSelectionHandler(private val dialog: InsertLatexDialog) : (String) -> Unit {

    override fun invoke(latex: String) {
        dialog.editorBridge?.insertLatex(latex)
        val group: RadioGroup = dialog.tabGroup
        // If none of the four tabs is checked (the id is -1 or another id), nothing is reported,
        // though the formula was still inserted.
        when (group.checkedRadioButtonId) {
            R.id.rb_common_formula -> InsertLatexDialog.callbackOf(dialog)?.invoke("tab_with_common_formula")
            R.id.rb_operator -> InsertLatexDialog.callbackOf(dialog)?.invoke("tab_with_operator")
            R.id.rb_relation_symbol -> InsertLatexDialog.callbackOf(dialog)?.invoke("tab_with_relation_symbol")
            R.id.rb_special_character -> InsertLatexDialog.callbackOf(dialog)?.invoke("tab_with_special_characters")
        }
    }
}
