package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.repository.EldarenRepository
import com.obnevio.eldaren.repository.network.CollectorOperateRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SolviraRoomViewModel(
    val courseId: String,
    override val courseItemType: Int,
    override val adapterClickCounts: MutableLiveData<HashMap<String, Int>> = MutableLiveData()
) : BaseCourseDetailViewModel(courseId, courseItemType, adapterClickCounts) {

    val shareUrlLiveData: MutableLiveData<ResponseJson<ShareUrlResponse>> by lazy {
        MutableLiveData<ResponseJson<ShareUrlResponse>>()
    }

    fun shareCourse() {
        launchUI {
            val shareUrlData = withContext(Dispatchers.IO) {
                networkRepository.createShareUrl("2", courseId)
            }

            // postValue can be called from any thread, but if several values are posted before the
            // main thread handles them, observers see only the last one.
            shareUrlLiveData.postValue(shareUrlData)
        }
    }

    val countLiveData: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }

    /**
     * 检查是否能够创建房间
     */
    fun checkCreateRoom() {
        launchUI {
            val checkCreateResult = withContext(Dispatchers.IO) {
                networkRepository.checkCreateRoom()
            }

            // A missing status or code is posted as 0, so observers always receive an Int and
            // never null; any present code is posted unchanged.
            when (checkCreateResult.status?.code) {
                null -> {
                    countLiveData.postValue(0)
                }
                else -> {
                    countLiveData.postValue(checkCreateResult.status!!.code)
                }
            }
        }
    }

    val subscribedLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * 创建房间
     */
    fun createRoom(
        name: String,
        profile: String,
        intro: String,
        tags: List<String>
    ) {
        launchUI {
            val createResult = withContext(Dispatchers.IO) {
                networkRepository.createRoom(name, profile, intro, tags)
            }
            // createRoom and updateRoom both report to subscribedLiveData, so an observer cannot
            // tell which call produced a given true or false.
            if (createResult.isSuccess()) {
                subscribedLiveData.postValue(true)
            } else {
                subscribedLiveData.postValue(false)
            }
        }
    }

    /**
     * 更新房间信息
     */
    fun updateRoom(
        gid: String,
        name: String,
        profile: String,
        intro: String,
        tags: List<String>
    ) {
        launchUI {
            val updateResult = withContext(Dispatchers.IO) {
                networkRepository.updateRoom(gid, name, profile, intro, tags)
            }

            if (updateResult.isSuccess()) {
                subscribedLiveData.postValue(true)
            } else {
                subscribedLiveData.postValue(false)
            }
        }

    }

    /**
     * 删除房间
     */
    fun deleteRoom(gid: String) {
        launchUI {
            withContext(Dispatchers.IO) {
                networkRepository.deleteRoom(gid)
            }
        }
    }

    /**
     * By default, lazy initializes under a lock, so the first access from an IO thread creates
     * exactly one repository.
     */
    private val networkRepository: EldarenRepository by lazy {
        CollectorOperateRepository()
    }
}
