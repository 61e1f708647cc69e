/*
 * Empties the tag input field of the owning TagEditDialog when the attached view is clicked.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.EditText
import com.obnevio.eldaren.R

internal class ClearInputClickListener(private val owner: TagEditDialog) : View.OnClickListener {

    override fun onClick(it: View?) {
        owner.findViewById<EditText>(R.id.et_input_tag).setText("")
    }
}
