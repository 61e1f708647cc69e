/*
 * Click handler that hides the collect description at once and cancels any pending hider runnable
 * posted on the same label view.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import android.widget.TextView
import com.obnevio.eldaren.R

class CollectLabelStopClickListener(private val mineActivity: MineActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        mineActivity.setCollectDesVisible(false)
        mineActivity.findViewById<TextView>(R.id.tvCollectLabel).apply {
            // Removing a runnable that is not pending does nothing.
            removeCallbacks(mineActivity.collectDesHider)
        }
    }
}
