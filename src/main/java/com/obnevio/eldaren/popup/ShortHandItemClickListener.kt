/*
 * Click handler for one shorthand-menu row. It sends the value at its position in items to the
 * popup's onItemClick, if one is set, and then dismisses the popup.
 */
package com.obnevio.eldaren.popup

import android.view.View

internal class ShortHandItemClickListener(
    private val position: Int,
    view: View,
    myList: ArrayList<Int>,
    private val items: List<Int>,
    private val popup: SolviraTypePopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        popup.onItemClick?.invoke(v, items[position])
        popup.dismiss()
    }
}
