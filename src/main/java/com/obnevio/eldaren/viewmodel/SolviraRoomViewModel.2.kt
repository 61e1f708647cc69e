package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.eldaren.bean.FollowRoomResult
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.MineRoomStatistics
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.bean.SysCategoryTags
import com.obnevio.eldaren.repository.SolviraRoomRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolviraRoomViewModel : ViewModel() {

    private val repository by lazy { SolviraRoomRepository() }

    val responseStatusLiveData by lazy { MutableLiveData<ResponseStatus>() }
    val tagsLiveData by lazy { MutableLiveData<List<SysCategoryTags>>() }
    val ownerLiveData by lazy { MutableLiveData<Boolean>() }
    val followerLiveData by lazy { MutableLiveData<Boolean>() }
    val searchResultLiveData by lazy { MutableLiveData<Boolean>() }
    val countLiveData by lazy { MutableLiveData<Int>() }
    val followRoomResultLiveData by lazy { MutableLiveData<FollowRoomResult>() }
    val roomInfoLiveData by lazy { MutableLiveData<SolviraRoomInfo>() }
    val hotRoomLiveData by lazy { MutableLiveData<List<SolviraRoomInfo>>() }
    val recommendRoomLiveData by lazy { MutableLiveData<Boolean>() }
    val pullRoomLiveData by lazy { MutableLiveData<Boolean>() }
    val mineRoomStatisticsLiveData by lazy { MutableLiveData<MineRoomStatistics>() }


    fun fetchRoomTag() {
        viewModelScope.launch {
            // The repository call runs on IO. The coroutine is tied to viewModelScope, so clearing
            // the ViewModel cancels it and nothing is posted afterwards.
            val result = withContext(Dispatchers.IO) {
                repository.fetchSysRemoteSolviraRoomTag()
            }
            if (result.isSuccess()) {
                // A success without data posts null, so observers must accept a null tag list.
                tagsLiveData.postValue(result.data?.categoryTags)
            }
        }
    }

    fun deleteRoom(gid: String) {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.deleteRoomCollection(gid)
            }
            if (result.isSuccess()) {
                ownerLiveData.postValue(true)
            } else {
                // Failure is posted as false so ownerLiveData observers hear back on every delete,
                // while the other fetches post nothing on failure and keep the last value.
                ownerLiveData.postValue(false)
            }
        }
    }

    fun fetchMineRoomStatistics() {
        viewModelScope.launch {
            val result = withContext(Dispatchers.IO) {
                repository.fetchMineRoomStatistics()
            }
            if (result.isSuccess()) {
                // Posts null if a successful result carries no data.
                mineRoomStatisticsLiveData.postValue(result.data)
            }
        }
    }


}
