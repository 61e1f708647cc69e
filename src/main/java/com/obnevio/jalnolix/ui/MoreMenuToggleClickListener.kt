/*
 * Switches the graph between fragment types 1 and 2, reports which view was chosen, loads the
 * matching graph and closes the popup held in popupRef.
 */
package com.obnevio.jalnolix.ui

import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

internal class MoreMenuToggleClickListener(
        private val fragment: BaseNodeGraphFragment,
        private val popupRef: Ref.ObjectRef<Any>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Type 1 reports notelink_view, becomes 2 and then calls loadGraph. Any other value, such
        // as 2 or 0, reports smart_rec_view, becomes 1 and calls reloadGraph.
        if (fragment.fragmentType == 1) {
            fragment.reportAction("graph_view_more", "notelink_view")
            fragment.fragmentType = 2
        } else {
            fragment.reportAction("graph_view_more", "smart_rec_view")
            fragment.fragmentType = 1
        }
        if (fragment.fragmentType == 1) {
            fragment.viewModel.reloadGraph()
        } else {
            fragment.viewModel.loadGraph()
        }
        (popupRef.element as PopupWindow).dismiss()
    }
}
