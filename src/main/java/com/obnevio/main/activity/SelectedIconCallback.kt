package com.obnevio.main.activity

import android.graphics.drawable.Drawable
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/** Hands the loaded event icon of the discovery tab, selected state, to the tab bar. */
internal class SelectedIconCallback(private val activity: MainActivity) : SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        activity.mainTabView.setDiscoveryIcon(resource, true)
    }
}
