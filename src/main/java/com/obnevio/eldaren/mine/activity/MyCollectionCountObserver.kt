package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.bean.SolviraRoomInfo

/**
 * Shows the number of my rooms on the first tab; a null list counts as 0.
 */
internal class MyCollectionCountObserver(private val activity: MyCollectionActivity) : Observer<List<SolviraRoomInfo>?> {
    override fun onChanged(value: List<SolviraRoomInfo>?) {
        activity.mineTabLabel?.text =
            activity.getString(com.obnevio.eldaren.R.string.eldaren_my_room, (value?.size ?: 0).toString())
    }
}
