package com.obnevio.eldaren.notice.repository

import com.davemorrissey.labs.subscaleview.EldarenUtil
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.notice.model.NoticeRemoteModel
import com.obnevio.eldaren.notice.model.NoticeRequestModel
import com.obnevio.websocket.bean.WebSocketReceiveBean
import logging.Logger2
import eldaren.notice.NoticeApi

class NoticeRepository : EldarenUtil() {

  /**
   * Returns the service result as is, or the fallback model below when fetching fails.
   */
  suspend fun requestNoticeList(request: NoticeRequestModel, pri: String): NoticeRemoteModel {
    try {
      val service = EldarenApiManager.getService(NoticeApi::class.java)
      val result = service.fetchHistoryNotices(noticeRequestModel = request, agent = pri)
      return result
    } catch (e: Exception) {
      // 6 is the error log level
      if (Logger2.isLoggable(6, null)) {
        Logger2.log(6, null, e, "Notice: exception: msg=${e.message}")
      }
    }
    // On any exception, callers get code -1, no next page and an empty notice list instead of
    // an error.
    return NoticeRemoteModel(code = -1, hasNextPage = false, notice = ArrayList<WebSocketReceiveBean>())
  }

}
