package wj

import android.os.SystemClock

/** Drops a value submitted again within [intervalMillis] of the same accepted value. */
abstract class Throttler<T>(private val intervalMillis: Long) {
    private var lastValue: T? = null
    private var lastTime = 0L

    /** True when the value is accepted; false for a repeat within the interval. */
    @Synchronized
    fun submit(value: T): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (value == lastValue && now - lastTime < intervalMillis) return false
        lastValue = value
        lastTime = now
        return true
    }
}
