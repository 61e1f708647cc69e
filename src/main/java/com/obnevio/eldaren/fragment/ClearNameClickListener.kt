/*
 * Click handler that empties the tag dialog's name field and then dismisses the dialog, even if
 * its state has already been saved.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.obnevio.eldaren.R

class ClearNameClickListener(
    private val fragment: NewTagDialogFragment
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.requireView().findViewById<AppCompatEditText>(R.id.et_label_name).setText("")
        fragment.dismissAllowingStateLoss()
    }
}
