/*
 * Click handler that shows the collect description and schedules the activity's hider runnable to
 * run 3000 ms later, posted on the label view.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import android.widget.TextView
import com.obnevio.eldaren.R

class CollectLabelStartClickListener(private val mineActivity: MineActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        mineActivity.setCollectDesVisible(true)
        mineActivity.findViewById<TextView>(R.id.tvCollectLabel).apply {
            // The runnable is posted on this label so the stop listener can cancel it on the same
            // view.
            postDelayed(mineActivity.collectDesHider, 3000L)
        }
    }
}
