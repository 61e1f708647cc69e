package com.obnevio.eldaren.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

/**
 * A non-empty clip list sets the refresh flag, reloads the publish config and shows the publish view.
 */
internal class PicClipListObserver<T>(private val fragment: PicSaveDialogFragment) : Observer<T> {
    override fun onChanged(t: T) {
        val list: List<*> = t as List<*>
        // An empty list clears the flag but leaves the publish view visible.
        fragment.needRefresh = list.size > 0
        if (fragment.needRefresh) {
            fragment.viewModel.loadConfigInfo()
            fragment.requireView().findViewById<ConstraintLayout>(R.id.view_clip_publish)
                    .setVisibility(View.VISIBLE)

        }
    }

}
