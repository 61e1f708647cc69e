/*
 * Watches a list and, once it is non-empty, flags the fragment, loads config info through its view
 * model and shows the clip publish area.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

/**
 * 列表变化回调对象，列表非空时展示发布区域
 */
internal class ClipPublishObserver(
    private val fragment: ClipCopyTextFragment
) : Observer<List<*>> {

    override fun onChanged(data: List<*>) {
        // An empty list clears isPendingReload but leaves the publish area's visibility unchanged.
        fragment.isPendingReload = data.isNotEmpty()
        if (fragment.isPendingReload) {
            fragment.viewModelOf().loadConfigInfo()
            fragment.requireView().findViewById<ConstraintLayout>(R.id.view_clip_publish)
                .visibility = View.VISIBLE
        }
    }

}
