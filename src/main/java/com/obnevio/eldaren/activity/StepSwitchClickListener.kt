/*
 * Advances the detail guide from its first step image to the second and logs two guidance events.
 */
package com.obnevio.eldaren.activity

import android.view.View
import android.widget.ImageView
import com.obnevio.eldaren.util.EldarenTracker

class StepSwitchClickListener(
    private val step1View: ImageView,
    private val step2View: ImageView
) : View.OnClickListener {
    override fun onClick(v: View?) {
        step1View.visibility = View.GONE
        step2View.visibility = View.VISIBLE
        // The shown event is sent before the next-click event. Both are labelled first on the
        // guidance page and set no type.
        EldarenTracker.track(DetailGuideShownAction)
        EldarenTracker.track(DetailGuideNextClickAction)
    }

    /**
     * This builder and the one below differ only in their action, show versus next_click.
     */
    object DetailGuideShownAction : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
        override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
            builder.category = "detail_guide"
            builder.action = "show"
            builder.label = "first"
            builder.page = "guidance"
        }
    }

    object DetailGuideNextClickAction : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
        override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
            builder.category = "detail_guide"
            builder.action = "next_click"
            builder.label = "first"
            builder.page = "guidance"
        }
    }
}
