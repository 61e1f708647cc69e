/*
 * Handles a click on the main screen's guide tips: it hides the tips layout, posts a
 * permission-check event on the default bus, then logs the guide done click.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.RelativeLayout
import bus.RxBus as RxEventBus
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.RxCheckPermissionBean
import com.obnevio.eldaren.util.EldarenTracker

class GuideTipsClickListener(private val activity: EldarenMainActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.findViewById<RelativeLayout>(R.id.guidTipsLt).visibility = View.GONE
        RxEventBus.getDefault().post(RxCheckPermissionBean())
        EldarenTracker.track(GuideDoneTrackLambda)
    }
}
