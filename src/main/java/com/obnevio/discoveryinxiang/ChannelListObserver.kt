package com.obnevio.discoveryinxiang

import androidx.lifecycle.Observer

/**
 * @package:com.obnevio.discoveryinxiang
 * @file:ChannelListObserver.kt
 * @description :频道列表
 */
internal class ChannelListObserver<T>(private val fragment: EverHubAllChannelFragment) :
        Observer<T> {
    override fun onChanged(t: T) {
        // Unchecked cast: the LiveData must hold an ArrayList of EverHubListItemBean.
        val channels = t as ArrayList<EverHubListItemBean>
        // The first list to arrive closes the loading dialog.
        if (fragment.progressDialog.isShowing) {
            fragment.progressDialog.dismiss()
        }
        fragment.collectedAdapter.setChannels(channels)
    }
}
