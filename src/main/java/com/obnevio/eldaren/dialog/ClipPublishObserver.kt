/*
 * Reacts to a list emitted for the weblink dialog. A non-empty list marks the dialog as needing
 * refresh, asks its view model to load config info and reveals the clip publish section.
 */
package com.obnevio.eldaren.dialog

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

internal class ClipPublishObserver(val dialog:HomeAddWeblinkController.InnerDialog): Observer<Any> {
    override fun onChanged(t: Any) {
        // The cast throws if the emitted value is not a List.
        t as List<*>
        dialog.needsRefresh = t.isNotEmpty()
        // An empty list only clears the flag and leaves the section as it was.
        if (dialog.needsRefresh) {
            dialog.viewModel.loadConfigInfo()
            val viewClipPublish = dialog.requireView().findViewById<ConstraintLayout>(R.id.view_clip_publish)
            viewClipPublish.visibility = View.VISIBLE
        }
    }
}
