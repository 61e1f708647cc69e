package com.obnevio.library

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Ends the slide-up of the root view: the screen is now in multi-select mode, which onResume
 * undoes by sliding the view back, and the library search opens.
 */
internal class RootViewHideListener(private val fragment: MyLibraryFragment) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        fragment.isMultiSelectMode = true
        SearchTransitionListener(fragment).onAnimationEnd(animation)
    }
}
