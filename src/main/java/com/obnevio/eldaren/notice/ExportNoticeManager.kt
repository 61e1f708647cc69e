package com.obnevio.eldaren.notice

import com.balysv.materialmenu.CommonUtils
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDao
import io.reactivex.schedulers.Schedulers

/**
 * Export-result notices that arrived over the websocket and are still unread: refresh shows them
 * again (through CommonUtils.handleExportNotice), handle shows one from the message list and marks
 * it read, and the rest mark them read or forget them.
 */
object ExportNoticeManager {

    private val pendingNoticeIds = mutableSetOf<String>()

    @JvmStatic
    val instance: ExportNoticeManager
        get() = this

    /**
     * Reads the stored unread notices off the main thread and shows each export notice among them.
     */
    fun refresh() {
        Schedulers.io().scheduleDirect {
            WebSocketDao.queryBeans(false)
                .filter { !it.data.isRead }
                .forEach { bean ->
                    if (CommonUtils.handleExportNotice(bean, true)) {
                        synchronized(pendingNoticeIds) { pendingNoticeIds.add(bean.id) }
                    }
                }
        }
    }

    /**
     * A message tapped in the message list: an export notice is shown again, and the message is
     * marked read either way; the callback gets the result of marking it read.
     */
    @JvmStatic
    fun handle(bean: WebSocketReceiveBean, callback: WebSocketDao.ResultCallback) {
        CommonUtils.handleExportNotice(bean, true)
        removeNotice(bean.id, callback)
    }

    fun removeNotice(noticeId: String, callback: WebSocketDao.ResultCallback? = null) {
        synchronized(pendingNoticeIds) { pendingNoticeIds.remove(noticeId) }
        WebSocketDao.markRead(noticeId, callback)
    }

    /**
     * Marks every pending export notice read.
     */
    @JvmStatic
    fun markRead() {
        val ids = synchronized(pendingNoticeIds) { pendingNoticeIds.toList().also { pendingNoticeIds.clear() } }
        ids.forEach { WebSocketDao.markRead(it, null) }
    }

    /**
     * Leaving the message list: the pending notices stay unread for the next refresh.
     */
    @JvmStatic
    fun dismiss() {
        synchronized(pendingNoticeIds) { pendingNoticeIds.clear() }
    }

    @JvmStatic
    fun clearAll() {
        synchronized(pendingNoticeIds) { pendingNoticeIds.clear() }
    }
}
