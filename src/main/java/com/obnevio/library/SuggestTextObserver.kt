/*
 * Copies each observed string into the suggest fragment's search field, if that field exists.
 */
package com.obnevio.library

import androidx.lifecycle.Observer

internal class SuggestTextObserver<T>(private val fragment: SuggestLibraryFragment) : Observer<T> {

    override fun onChanged(t: T) {
        val text = t as String
        fragment.searchEditText?.setText(text)
    }

}
