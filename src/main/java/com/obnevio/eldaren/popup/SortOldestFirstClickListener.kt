/*
 * Sets the order to oldest-first and closes the dialog when a view model exists and its order is
 * anything else, including a null value. Otherwise the tap leaves the dialog open.
 */
package com.obnevio.eldaren.popup

import android.view.View
import eldaren.model.SortOrder

internal class SortOldestFirstClickListener(private val dialog: CommentSolviraScreenDialog) : View
.OnClickListener {
    override fun onClick(v: View?) {
        if (dialog.viewModel != null && dialog.viewModel?.sortTypeLive?.value !=
            SortOrder.SORT_OLD2NEW) {
            dialog.viewModel?.setSortType(SortOrder.SORT_OLD2NEW)
            dialog.dismiss()
        }
    }
}
