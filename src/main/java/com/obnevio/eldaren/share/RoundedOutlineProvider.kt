/*
 * Gives a view a rounded rectangle covering its whole bounds. The corner radius is 18 run through
 * AppUtils.dpToPx with the dialog's context, applied whenever clipping is on.
 */
package com.obnevio.eldaren.share

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import app.util.AppUtils

class RoundedOutlineProvider internal constructor(private val dialog: RoomImageShareDialog) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        val width = AppUtils.dpToPx(dialog.context, 18f)
        outline.setRoundRect(0, 0, view.width, view.height, width.toFloat())
    }
}
