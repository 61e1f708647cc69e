/*
 * Closes the tag edit dialog when the attached view is clicked.
 */
package com.obnevio.eldaren.dialog

import android.view.View

/**
 * 关闭 dialog
 */
private class DismissClickListener2(
        private val dialog: TagEditDialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }

}
