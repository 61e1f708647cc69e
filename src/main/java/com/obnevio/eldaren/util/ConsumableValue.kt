package com.obnevio.eldaren.util

/**
 * Use this class to wrap any value where you want it to be accepted
 * exactly once.
 */
open class ConsumableValue<out T>(private val value: T) {
    private var consumed = false

    /**
     * The first call returns the value and later calls return null. A wrapped null is therefore
     * indistinguishable from consumed.
     */
    fun consume(): T? = if (consumed) null else {
        consumed = true
        value
    }
}
