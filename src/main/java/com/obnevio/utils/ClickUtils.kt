package com.obnevio.utils

import android.os.SystemClock

/** Ignores rapid repeated clicks across the app's buttons. */
object ClickUtils {
    private var lastClickTime = 0L

    /** True when the previous accepted click was less than [interval] ms ago; otherwise this click is accepted. */
    @JvmStatic
    fun isRapidClickWithin(interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) {
            return true
        }
        lastClickTime = now
        return false
    }
}
