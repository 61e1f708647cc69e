/*
 * Records a click_cancel event on the graph authorization fragment, then finishes its activity.
 */
package com.obnevio.jalnolix.ui

import android.view.View

internal class GraphAuthCancelClickListener2(private val fragment: GraphAuthFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.trackAuthEvent("click_cancel")
        fragment.finishActivity()
    }
}
