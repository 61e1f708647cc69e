/*
 * Calls the fragment's finishRecording every time the observed value changes and ignores the
 * value.
 */
package com.obnevio.library

import androidx.lifecycle.Observer

internal class RefreshObserver<T>(private val fragment: MyLibraryFragment) : Observer<T> {

    override fun onChanged(t: T) {
        fragment.finishRecording()
    }

}
