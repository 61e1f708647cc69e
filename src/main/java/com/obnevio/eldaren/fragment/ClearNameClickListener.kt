package com.obnevio.eldaren.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.obnevio.eldaren.R

class ClearNameClickListener(
    private val fragment: NewTagDialogFragment
) : View.OnClickListener {

    /**
     * Empties the name field first, then closes the dialog.
     */
    override fun onClick(v: View) {
        (fragment.findCachedView(R.id.et_label_name) as AppCompatEditText).setText("")
        // Allows state loss, so dismissing after the state has been saved does not throw.
        fragment.dismissAllowingStateLoss()
    }
}
