/*
 * Shows the collect description on a tap and schedules collectDesHider on tvCollectLabel to hide
 * it after 3000 ms.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import android.widget.TextView
import com.obnevio.eldaren.R

internal class CollectTipShowClickListener(private val activity: NewMineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        NewMineActivity.setCollectDesVisible(activity, true)

        // Each tap posts the runnable again; the hide listener removes every pending post from
        // this same view.
        activity.findViewById<TextView>(R.id.tvCollectLabel)
            .postDelayed(activity.collectDesHider, 3000L)
    }
}
