/*
 * Removes the global loading overlay from an activity's content frame when it runs, and clears the
 * frame's flag that blocks a second overlay.
 */
package com.obnevio.eldaren.widget

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.eldaren.R

internal class DismissProgressBarTask(
    private val activity: AppCompatActivity
) : Runnable {
    override fun run() {
        kotlin.runCatching {
            runCatching {
                activity.findViewById<FrameLayout>(android.R.id.content)
            }.getOrNull()?.let {
                val content = it.findViewById<View>(R.id.eldaren_global_loading_container)
                if (content != null) {
                    it.removeView(content)
                    // Resetting the flag to false lets the next show call add a fresh overlay.
                    it.setTag(
                        R.id.eldaren_has_add_loading_tag,
                        false
                    )
                }
            }
        }
    }
}
