/*
 * Single-method callback that signals some work has finished.
 */
package com.obnevio.library

interface SimpleCallback {
    fun onComplete()
}
