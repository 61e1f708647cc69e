package com.obnevio.eldaren.mine.fragment

import androidx.lifecycle.Observer
import com.obnevio.eldaren.bean.MineRoomStatistics

/**
 * Passes each emitted MineRoomStatistics value from the view model to the fragment's adapter
 * through setStatistics.
 */
class MineStatisticsObserver<T>(private val fragment: MineSolviraRoomFragment):Observer<T> {
    override fun onChanged(value: T) {
        value as MineRoomStatistics
        fragment.adapter.setStatistics(value)
    }
}
