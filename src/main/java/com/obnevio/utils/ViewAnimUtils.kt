package com.obnevio.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

/** View animation helpers. */
object ViewAnimUtils {

    @JvmStatic
    fun loadAnimation(context: Context, animRes: Int): Animation = AnimationUtils.loadAnimation(context, animRes)

    /** Once the view's running animation ends, takes it off the view so the view is left in its own state. */
    @JvmStatic
    fun finishAnimation(view: View) {
        val animation = view.animation ?: return
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                view.clearAnimation()
            }
        })
    }
}
