/*
 * Handles a tap on a message row's refuse control and mirrors the accept listener with agree value
 * "2". Answered rows are skipped. After WebSocketDao stores the refusal, the row's list entry is
 * marked refused and read and redrawn. Then types 1, 2 and 4 post a refusal bean on the event bus,
 * while other types open the message URL. A failed store is ignored.
 */
package com.evernote.sharing.profile

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.evernote.util.ServiceLocator
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.db.WebSocketDao
import com.obnevio.websocket.service.WebSocketService
import app.deeplink.DeepLinkHandler
import bus.RxBus as EventBusHolder

/**
 * position must still index this bean's entry in adapter.owner.messageList when the callback runs.
 */
class RefuseClickListener(
    private val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
    private val item: ProfileMyMessageListFragment.MessageViewHolder,
    private val bean: WebSocketReceiveBean,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A visible refused or agreed view means the message is answered, so neither status can be
        // changed by a second tap.
        if (item.refusedView.getVisibility() == View.VISIBLE || item.agreedView.getVisibility() == View.VISIBLE) {
            return
        }
        WebSocketService.startIfNeeded()
        // "2" marks refusal in the same field AgreeClickListener sets to "1".
        WebSocketDao.markAgreed(bean.id, "2", object : WebSocketDao.ResultCallback {
            override fun onSuccess() {
                // Updated before notifyItemChanged so that the redrawn row shows the refused
                // state.
                adapter.owner.messageList[position].data.agree = "2"
                adapter.owner.messageList[position].data.isRead = true
                adapter.notifyItemChanged(position)
                if (bean.type.equals("1") || bean.type.equals("2") || bean.type.equals("4")) {
                    val bean = bean
                    val pushSendBean = WebSocketSendBean()
                    // The received data is converted into a fresh send bean, and only its copy
                    // gets agree "2" and clientActionType 2.
                    pushSendBean.data = WebSocketSendBean.receiveDataToSendData(bean.data)
                    pushSendBean.data.agree = "2"
                    pushSendBean.data.clientActionType = 2
                    pushSendBean.id = bean.id
                    pushSendBean.type = bean.type
                    WebSocketDao.insert(bean)
                    EventBusHolder.getInstance().post(pushSendBean)
                } else {
                    val context = adapter.owner.getContext()
                    val bean = bean
                    // A null context or empty url opens nothing, but the refusal stays stored.
                    if (context != null && bean != null && !TextUtils.isEmpty(bean.data.url)) {
                        val urlLink = bean.data.url
                        if (DeepLinkHandler.isDeepLink(urlLink)) {
                            DeepLinkHandler.buildIntent(ServiceLocator.accountManager().getAccount(), context, urlLink)
                                ?.let { context.startActivity(it) }
                        } else {
                            // 通过 openWebActivity 在应用内网页中打开链接
                            DeepLinkHandler.buildIntent(ServiceLocator.accountManager().getAccount(), context, "exampleapp://openWebActivity?url=${Uri.encode(urlLink)}")
                                ?.let { context.startActivity(it) }
                        }
                    }
                }
            }

            // On failure, the row stays unanswered and can be tapped again.
            override fun onFailure() {
            }
        })
    }

}
