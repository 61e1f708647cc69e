/*
 * Stores each count value as resultCode, which the fragment's create-entry click checks later.
 */
package com.obnevio.eldaren.mine.fragment

import androidx.lifecycle.Observer

class MineRoomCodeObserver<T>(private val fragment: MineSolviraRoomFragment): Observer<T>{
    override fun onChanged(value: T) {
        fragment.resultCode = value as Int
    }
}
