/*
 * Just before the first draw, measures how far the header row is wider than its FrameLayout
 * parent. If it overflows, it schedules a slide left by that amount and a slide back, then records
 * a day value under the header view's animTimeKey. It unregisters itself on that first pass, so it
 * runs once per registration.
 */
package com.obnevio.home.view

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.evernote.PreferenceHelper

class HeaderSlideListener(val headerView: HomeHeaderView, val homeHeaderContainer: LinearLayout) : ViewTreeObserver.OnPreDrawListener {
    // Slides the header out to reveal its overflow and back again, then stores the start of the current day.
    override fun onPreDraw(): Boolean {
        val containerWidth = homeHeaderContainer.width
        val homeHeaderContainerParent = homeHeaderContainer.parent as FrameLayout
        val parentWidth = homeHeaderContainerParent.width
        // Example: a 1200 px container in a 1000 px parent gives 200, so the row slides to -200;
        // zero or negative means everything fits and nothing animates.
        val expandWidth = containerWidth - parentWidth
        if(expandWidth > 0){
            val outAnimator = ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, 0f, (-expandWidth).toFloat())
            val backAnimator = ObjectAnimator.ofFloat(homeHeaderContainer, View.TRANSLATION_X, (-expandWidth).toFloat(), 0f)
            outAnimator.duration = 700
            outAnimator.startDelay = 2000
            backAnimator.duration = 700
            // Both animators start together, so the slide out runs from 2000 to 2700 ms and the
            // slide back from 3000 to 3700 ms, leaving the row shifted for 300 ms.
            backAnimator.startDelay = 3000
            outAnimator.start()
            backAnimator.start()

            val preferenceHelper = PreferenceHelper.getDefaultPreferences()
            // Subtracting the remainder modulo 86,400,000 ms truncates to midnight UTC, not local
            // midnight.
            val today = System.currentTimeMillis() - System.currentTimeMillis() % (24 * 60 * 60 * 1000)
            preferenceHelper.edit().putLong(headerView.animTimeKey,today).apply()
        }
        // Removal happens whether or not it overflowed; returning true lets this frame draw.
        homeHeaderContainer.viewTreeObserver.removeOnPreDrawListener(this)
        return true
    }
}
