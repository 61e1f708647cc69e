/*
 * Provides UI helpers: a click-debounce check built on one timestamp shared by every caller, and a
 * custom long toast shown near the bottom of the screen, re-posted to the main thread when called
 * from another thread.
 */
package com.obnevio.utils

import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.evernote.Evernote
import com.obnevio.eldaren.R
import org.jetbrains.anko.runOnUiThread
import broadcast.Broadcaster as DimenUtils

object ToastUtils2 {
    private var lastClickTime: Long = 0

    fun isRapidClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        var isRapid = false
        // Calls less than 300 ms apart are rapid, e.g. calls at 1000 and 1200 ms make the second
        // one true.
        if (currentTime - lastClickTime < 300) {
            isRapid = true
        }
        // Updated even on a rapid call, so calls every 200 ms stay rapid indefinitely.
        lastClickTime = currentTime
        return isRapid
    }

    /** The same check as [isRapidClick] (300 ms, shared timestamp). */
    fun isFastClick(): Boolean = isRapidClick()

    /**
     * Shares lastClickTime with isRapidClick, so each check here also resets the 300 ms window.
     */
    fun isRapidClickWithin(withinMs: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        var isRapid = false
        if (currentTime - lastClickTime < withinMs) {
            isRapid = true
        }
        lastClickTime = currentTime
        return isRapid
    }

    fun showToast(msg: String) {
        val app = Evernote.getAppContext()
        // Off the main thread, re-post the call to the UI thread
        if (Looper.myLooper() != Looper.getMainLooper()) {
            app.runOnUiThread {
                showToast(msg)
            }
            return
        }
        val layout = LayoutInflater.from(app).inflate(R.layout.toast, null)
        (layout.findViewById<View>(R.id.toast) as TextView).text = msg
        val toast = Toast(app)
        // Raises the toast 100 dp above the bottom edge, converted to pixels.
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, DimenUtils.dpToPx(app, 100))
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
        toast.show()
    }
}
