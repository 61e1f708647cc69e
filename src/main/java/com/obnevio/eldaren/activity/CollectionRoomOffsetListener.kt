/*
 * Turns the app bar's collapse offset into an alpha fraction, stores it on the room activity and
 * applies it there.
 */
package com.obnevio.eldaren.activity

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

internal class CollectionRoomOffsetListener(private val activity: SolviraRoomActivity) : AppBarLayout.OnOffsetChangedListener {

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val fraction = (abs(verticalOffset) * 2).toFloat()
        val range: Float = appBarLayout.totalScrollRange.toFloat()
        // The doubled offset makes alpha reach 1 at half the scroll range; e.g. offset -100 with
        // range 400 gives 200/400 = 0.5.
        val alphaFraction = (fraction / range).coerceAtMost(1.0f)
        activity.alphaFraction = alphaFraction
        activity.applyAlpha(alphaFraction)
    }
}
