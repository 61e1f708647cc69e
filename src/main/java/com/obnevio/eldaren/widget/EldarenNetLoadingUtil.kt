/*
 * Shows and removes a full-screen loading overlay on an activity, always doing the view work on
 * the UI thread. Showing inflates the overlay into the content frame and marks the frame with a
 * tag, so repeated calls add only one overlay. Dismissing goes through DismissProgressBarTask,
 * which removes the overlay and clears the tag. The hide, dismiss and hideProgressBar calls are
 * plain aliases of dismissProgressBar, and show is an alias of showProgressBar.
 */
package com.obnevio.eldaren.widget

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.obnevio.eldaren.R

object EldarenNetLoadingUtil {

@JvmStatic
fun dismissProgressBar(activity: AppCompatActivity) {
    activity.runOnUiThread(DismissProgressBarTask(activity))
}

@JvmStatic
fun hideProgressBar(activity: AppCompatActivity) = dismissProgressBar(activity)

@JvmStatic
fun hide(activity: AppCompatActivity) = dismissProgressBar(activity)

@JvmStatic
fun dismiss(activity: AppCompatActivity) = dismissProgressBar(activity)

@JvmStatic
fun show(activity: AppCompatActivity) = showProgressBar(activity)

@JvmStatic
fun showProgressBar(activity: AppCompatActivity) {
    val task = Runnable {
        runCatching {
            activity.findViewById<FrameLayout>(android.R.id.content)
        }.getOrNull()?.let {
            val hasAdd = it.getTag(R.id.eldaren_has_add_loading_tag)
            // An overlay that is already present ends the whole task here, so neither a second
            // view nor a second lifecycle observer is added.
            if (hasAdd is Boolean && hasAdd) {
                return@Runnable
            }
            val rootView = activity.layoutInflater.inflate(R.layout.eldaren_global_loading, null)
            val rootParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                rootView.setOnClickListener(NoOpClickListener)
                gravity = Gravity.CENTER
            }
            it.addView(rootView, rootParams)
            it.setTag(
                R.id.eldaren_has_add_loading_tag,
                true
            )
        }
        // This runs even when the content frame lookup failed; on the first ON_STOP the overlay is
        // removed and the observer unregisters itself.
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_STOP) {
                    activity.runOnUiThread(DismissProgressBarTask(activity))
                    activity.lifecycle.removeObserver(this)
                }
            }
        })
    }

    activity.runOnUiThread(task)
}
}
