/*
 * Keeps a single lazily created instance with no state of its own; getInstance builds it under
 * double-checked locking.
 */
package com.obnevio.deviceid.util

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
class SingletonHolder private constructor() {

    companion object {
        @Volatile
        private var instance: SingletonHolder? = null

        fun getInstance(): SingletonHolder {
            return instance ?: synchronized(this) {
                instance ?: SingletonHolder().also {
                    instance = it
                }
            }
        }
    }
}
