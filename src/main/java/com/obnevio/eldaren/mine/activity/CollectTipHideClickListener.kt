/*
 * Hides the collect description on a tap and cancels the delayed collectDesHider that the show
 * listener posted on tvCollectLabel.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import android.widget.TextView
import com.obnevio.eldaren.R

internal class CollectTipHideClickListener(private val activity: NewMineActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        NewMineActivity.setCollectDesVisible(activity, false)
        // Callbacks are removed only from the view they were posted on, so this must stay
        // tvCollectLabel.
        activity.findViewById<TextView>(R.id.tvCollectLabel)
            .removeCallbacks(activity.collectDesHider)
    }
}
