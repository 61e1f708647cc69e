/*
 * Dismisses the vertical long-click pop view on the first finger down. It reports every event as
 * handled, so no touch reaches the views beneath.
 */
package com.obnevio.eldaren.popup

import android.view.MotionEvent
import android.view.View

internal class OutsideTouchListener(private val popView: SolviraLongClickPopView_Vertical) : View
.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            popView.dismiss()
        }
        return true
    }
}
