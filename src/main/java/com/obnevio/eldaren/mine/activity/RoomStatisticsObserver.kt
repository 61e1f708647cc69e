/*
 * An observer that writes the subscribeOtherCollectionTotal count into the follow tab label of
 * MyCollectionActivity. It does nothing while that label is null.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.MineRoomStatistics

internal class RoomStatisticsObserver(
    private val activity: MyCollectionActivity
) : Observer<Any> {
    override fun onChanged(it: Any) {
        val stats: MineRoomStatistics = it as MineRoomStatistics
        // The count is turned into a string before formatting, so a total of 12 fills the
        // placeholder as "12".
        activity.followTabLabel?.text = activity.getString(
            R.string.eldaren_follow_room,
            stats.subscribeOtherCollectionTotal.toString()
        )
    }
}
