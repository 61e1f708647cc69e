package com.obnevio.eldaren.activity

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

/**
 * A tap anywhere on the explore guide ends it: the done-click is tracked with the category and
 * page of the show event, then the guide closes.
 */
internal class FindGuidClickListener(private val activity: SolviraFindGuidActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        EldarenTracker.track {
            category = "explore_guide"
            action = "done_click"
            page = "guidance"
        }
        activity.finish()
    }
}
