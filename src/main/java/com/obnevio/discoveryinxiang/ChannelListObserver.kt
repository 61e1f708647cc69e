package com.obnevio.discoveryinxiang

import com.obnevio.discoveryinxiang.model.CategoryInfo
import androidx.lifecycle.Observer

/**
 * @package:com.obnevio.discoveryinxiang
 * @file:ChannelListObserver.kt
 * @description :频道列表
 */
internal class ChannelListObserver<T>(private val fragment: EverHubAllChannelFragment) :
        Observer<T> {
    override fun onChanged(t: T) {
        // Unchecked cast: the LiveData must hold an ArrayList of CategoryInfo.
        val channels = t as ArrayList<CategoryInfo>
        // The first list to arrive closes the loading dialog.
        if (fragment.getProgressDialog().isShowing) {
            fragment.getProgressDialog().dismiss()
        }
        fragment.collectedAdapter().setChannels(channels)
    }
}
