/*
 * Forwards each emitted value to the fragment's channel adapter through setChannels; a value that
 * is not an ArrayList throws ClassCastException, and the element type is not checked.
 */
package com.obnevio.discoveryinxiang

import com.obnevio.discoveryinxiang.model.CategoryInfo
import androidx.lifecycle.Observer

/**
 * @package:com.obnevio.discoveryinxiang
 * @file:ChannelAdapterObserver.kt
 * @description :频道列表
 */
internal class ChannelAdapterObserver<T>(private val fragment: EverHubAllChannelFragment) :
        Observer<T> {
    override fun onChanged(t: T) {
        val channels = t as ArrayList<CategoryInfo>
        fragment.channelAdapter().setChannels(channels)
    }
}
