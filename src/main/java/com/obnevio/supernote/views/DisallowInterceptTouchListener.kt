/*
 * Stops the touched view's parent from intercepting the gesture, passes the event to the view
 * itself, and always reports it consumed.
 */
package com.obnevio.supernote.views

import android.view.MotionEvent
import android.view.View

internal object DisallowInterceptTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        v!!.parent.requestDisallowInterceptTouchEvent(true)
        v.onTouchEvent(event)
        return true
    }
}
