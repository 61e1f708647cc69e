/*
 * Passes each emitted list of SolviraRoomInfo from the view model to the fragment's adapter
 * through setRoomList.
 */
package com.obnevio.eldaren.mine.fragment

import androidx.lifecycle.Observer
import com.obnevio.eldaren.bean.SolviraRoomInfo

class MineRoomListObserver<T>(private val fragment: MineSolviraRoomFragment) :Observer<T>{
    override fun onChanged(value: T) {
        value as List<SolviraRoomInfo>
        fragment.adapter.setRoomList(value)
    }
}
