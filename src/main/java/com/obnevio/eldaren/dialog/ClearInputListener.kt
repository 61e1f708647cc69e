/*
 * Empties the EditTagDialog's tag input field when the bound view is clicked.
 */
package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import android.view.View
import android.widget.EditText
import com.obnevio.eldaren.R

internal class ClearInputListener(private val dialog: EditTagDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The field is looked up on each click rather than cached.
        dialog.findViewById<EditText>(R.id.et_input_tag).setText("")
    }
}
