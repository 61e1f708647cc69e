package com.obnevio.utils

import android.os.SystemClock

/** Ignores repeated taps: a click within the interval of the last accepted one counts as too fast. */
object ClickThrottle {
    private var lastClickTime = 0L

    /** True when the previous accepted click was less than [interval] ms ago; otherwise this click is accepted. */
    @JvmStatic
    fun isFastClick(interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < interval) {
            return true
        }
        lastClickTime = now
        return false
    }
}
