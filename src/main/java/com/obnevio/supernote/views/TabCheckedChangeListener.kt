/*
 * Forwards each RadioGroup checked change to InsertLatexDialog.onTabChecked, passing the dialog
 * and the new checked id.
 */
package com.obnevio.supernote.views

import android.widget.RadioGroup

internal class TabCheckedChangeListener(private val dialog: InsertLatexDialog) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        InsertLatexDialog.onTabChecked(dialog, checkedId)
    }
}
