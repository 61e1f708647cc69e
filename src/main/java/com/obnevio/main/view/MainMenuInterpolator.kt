package com.obnevio.main.view

import android.view.animation.Interpolator

/** Eases the create-note menu in, overshooting its end a little ([tension]) before settling. */
class MainMenuInterpolator(private val tension: Float) : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val t = input - 1f
        return t * t * ((tension + 1f) * t + tension) + 1f
    }
}
