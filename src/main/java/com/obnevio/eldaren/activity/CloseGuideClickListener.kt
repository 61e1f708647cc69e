/*
 * Click listener for the guide screen. It records a mine_guide done_click event on the guidance
 * page, then finishes the activity.
 */
package com.obnevio.eldaren.activity

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

internal class CloseGuideClickListener(private val activity: SolviraMineGuidActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.track {
            category = "mine_guide"
            action = "done_click"
            page = "guidance"
        }
        activity.finish()
    }
}
