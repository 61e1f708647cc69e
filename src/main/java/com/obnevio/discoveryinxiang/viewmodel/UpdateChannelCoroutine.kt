/*
 * Saves the chosen category ids through ChannelRepository and posts the result. On failure it
 * posts only FAILURE. On success it posts SUCCESS and, when mineChannels has a value, republishes
 * a copy of it, updates the selected index and prunes recent entries.
 */
package com.obnevio.discoveryinxiang.viewmodel

import app.common.Either
import com.obnevio.discoveryinxiang.repository.ChannelRepository

internal suspend fun AllChannelViewModel.updateChannelCoroutine(myCategoryIds: List<Int>) {
    val either: Either<Throwable, Boolean> = ChannelRepository.updateChannel(myCategoryIds)
    if (either is Either.Right) {
        val value = either.value as Boolean
        this.loadState.postValue(LoadStatus.SUCCESS)
        val list = mineChannels.value
        if (list != null) {
            // The list is copied so observers receive a new list object.
            mineChannelsLiveData.postValue(ArrayList(list))
            this.updateSelectedIndex(list)
            removeRecentNotIn(myCategoryIds)
        }
    }

    if (either is Either.Left) {
        val exception = either.value as Throwable
        this.loadState.postValue(LoadStatus.FAILURE)
    }

}
