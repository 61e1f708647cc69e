package feature

import android.os.SystemClock

/** Guards collection operations against repeated taps. */
object KollectorFeatures {
    private var lastOperationTime = 0L

    /** True when the previous accepted operation was less than 500 ms ago; otherwise this one is accepted. */
    @JvmStatic
    fun isOperationBlocked(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (now - lastOperationTime < 500L) return true
        lastOperationTime = now
        return false
    }
}
