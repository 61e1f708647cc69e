/*
 * A menu-item click that opens the graph feature introduction activity and closes the popup held
 * in popupRef.
 */
package com.obnevio.jalnolix.ui

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import kotlin.jvm.internal.Ref

internal class MoreMenuIntroClickListener(
        private val fragment: BaseNodeGraphFragment,
        private val mode:Int,
        private val popupRef: Ref.ObjectRef<Any>
) : View.OnClickListener {

    /**
     * popupRef.element must already hold the PopupWindow when the click arrives, or the cast at
     * the end throws.
     */
    override fun onClick(v: View?) {
        // Only mode 1 reports the click_introduction action; other modes just open the screen.
        if (mode == 1) {
            fragment.reportAction("graph_view_more", "click_introduction")
        }
        fragment.mActivity.startActivity(
            Intent(
                fragment.mActivity,
                GraphMoreFunctionIntroductionActivity::class.java
            )
        )
        (popupRef.element as PopupWindow).dismiss()
    }
}
