/*
 * Observer that throws NullPointerException whenever it receives null.
 */
package com.obnevio.eldaren.util

import androidx.lifecycle.Observer

class NullCheckObserver<T> : Observer<T> {
    override fun onChanged(o: T) {
        if (o == null) {
            throw NullPointerException()
        }
    }
}
