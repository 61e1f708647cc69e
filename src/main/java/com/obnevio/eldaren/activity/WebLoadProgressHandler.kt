/*
 * Mirrors web page load progress on the load_progress bar, hiding the bar at 100 and otherwise
 * showing it with the new value.
 */
package com.obnevio.eldaren.activity

import android.widget.ProgressBar
import androidx.core.view.isVisible
import com.obnevio.eldaren.R

/**
 * Shows the page load progress and hides the bar once loading completes.
 */
internal class WebLoadProgressHandler(
    private val activity: SolviraWebPageDetailActivity,
) : (Int) -> Unit {

    override fun invoke(newProgress: Int) {
        // Only exactly 100 hides the bar, so 60 shows it at progress 60.
        if (newProgress == 100) {
            activity.findViewById<ProgressBar>(R.id.load_progress)?.run {
                isVisible = false
            }
        } else {
            // Each lookup is null-safe, so a missing bar is ignored.
            activity.findViewById<ProgressBar>(R.id.load_progress)?.run {
                isVisible = true
            }
            activity.findViewById<ProgressBar>(R.id.load_progress)?.run {
                progress = newProgress
            }
        }
    }

}
