/*
 * Loads every stored WebSocket message through WebSocketDao and publishes the result twice: as the
 * raw list in messageContentLiveData and as a success page in messageLiveData. Nothing loads until
 * observeMessages is called.
 */
package com.obnevio.eldaren.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketReceiveListBean
import com.obnevio.websocket.db.WebSocketDao

/** K收藏馆 消息ViewModel */
class SolviraMessageViewModel : ViewModel() {

    // 消息信息
    val messageContentLiveData: MutableLiveData<List<WebSocketReceiveBean>> by lazy {
        MutableLiveData()
    }

    // Load state of the message list: the stored messages as one WebSocketReceiveListBean page.
    val messageLiveData: MutableLiveData<LoadState> by lazy {
        MutableLiveData()
    }

    fun observeMessages() {
        WebSocketDao.loadAll(object : WebSocketDao.LoadCallback {
            override fun onLoaded(data: ArrayList<WebSocketReceiveBean>) {
                // setValue is used, so this callback has to run on the main thread.
                messageContentLiveData.value = data
                messageLiveData.value = LoadState.Success(WebSocketReceiveListBean().apply {
                    code = 200
                    // The total is the number of loaded records, so the page always holds the
                    // complete stored list.
                    this.data.total = data.size
                    this.data.records = data
                })
            }
        })
    }
}
