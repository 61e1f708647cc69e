/*
 * Sets the dialog's view model to newest-first order and closes the dialog, but only when the
 * current order is oldest-first. Otherwise the tap does nothing and the dialog stays open.
 */
package com.obnevio.eldaren.popup

import android.view.View
import eldaren.model.SortOrder

internal class SortNewestFirstClickListener(private val dialog: CommentSolviraScreenDialog) : View
.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.viewModel?.sortTypeLive?.value == SortOrder.SORT_OLD2NEW) {
            dialog.viewModel?.setSortType(SortOrder.SORT_NEW2OLD)
            dialog.dismiss()
        }
    }
}
