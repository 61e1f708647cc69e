/*
 * Moves the detail guide from its second step to its third. The tap hides the second image, shows
 * the third, and then logs the second step's show and next-click events.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.ImageView
import com.obnevio.eldaren.util.EldarenTracker

internal class GuideNextClickListener(private val step2View: ImageView, private val step3View: ImageView) : View.OnClickListener {
    override fun onClick(v: View?) {
        // second 步骤隐藏，third 步骤出现
        step2View.visibility = View.GONE
        step3View.visibility = View.VISIBLE
        EldarenTracker.track {
            with(this) {
                category = "detail_guide"
                action = "show"
                label = "second"
                page = "guidance"
            }
        }
        // The label names the step being left, so both events say second even though the third
        // step now shows.
        EldarenTracker.track {
            with(this) {
                category = "detail_guide"
                action = "next_click"
                label = "second"
                page = "guidance"
            }
        }
    }
}
