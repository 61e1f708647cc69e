/*
 * Dismisses the confirm dialog first, then forwards the click to its negativeListener, if set,
 * passing the dialog's negative button view.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import android.widget.TextView
import com.obnevio.eldaren.R

/**
 * 取消按钮处理
 */
internal class NegativeButtonListener(
        private val dialog: ConfirmDialog
) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        dialog.negativeListener?.onClick(dialog.findViewById<TextView>(R.id.negative_button))
    }

}
