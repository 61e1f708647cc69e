package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDao

/** K收藏馆 消息ViewModel */
class SolviraMessageViewModel : ViewModel() {

    // 消息信息
    val messageContentLiveData: MutableLiveData<List<WebSocketReceiveBean>> by lazy {
        MutableLiveData()
    }

    fun observeMessages() {
        WebSocketDao.loadAll(object : WebSocketDao.LoadCallback {
            override fun onLoaded(data: ArrayList<WebSocketReceiveBean>) {
                // Uses value, not postValue, so onLoaded must run on the main thread.
                messageContentLiveData.value = data
            }
        })
    }
}
