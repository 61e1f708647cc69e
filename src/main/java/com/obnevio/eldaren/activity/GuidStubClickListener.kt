/*
 * Ends the third step of the detail guide when its view is tapped. The tap hides that view and
 * logs two tracker events for the step.
 */
package com.obnevio.eldaren.activity

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker

internal class GuidStubClickListener(private val guidStub: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        // third 步骤点击隐藏
        guidStub.visibility = View.GONE
        // The same tap sends both the step's show event and its done click, in that order.
        EldarenTracker.track {
            with(this) {
                category = "detail_guide"
                action = "show"
                label = "third"
                page = "guidance"
            }
        }
        EldarenTracker.track {
            with(this) {
                category = "detail_guide"
                action = "done_click"
                label = "third"
                page = "guidance"
            }
        }
    }
}
