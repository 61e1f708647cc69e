/*
 * Acts as the result callback of a WebSocketDao operation for one message row. On success it marks
 * the owner's list entry as read and refreshes that row. It then routes by the message type
 * string. Type 12 copies a gift code and opens a link, types 1 and 5 open a note, and type 20
 * opens a space message. Type 2 opens a space through VelviTraHelper, type 4 opens a URL or the
 * user's own home page, and any other type opens its URL. Failure is only logged.
 */
package com.evernote.sharing.profile

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.util.ToastUtils
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.db.WebSocketDao
import logging.TaggedLogger
import org.json.JSONObject
import clipboard.ClipboardUtil
import app.deeplink.DeepLinkHandler
import velvitra.VelviTraHelper

/**
 * position must index adapter.owner.messageList; receiveBean supplies the type and data used for
 * routing.
 */
class ProfileMessageActionCallback(
    val adapter: ProfileMyMessageListFragment.ProfileMyMessagesAdapter,
    val position: Int,
    val receiveBean: WebSocketReceiveBean
) : WebSocketDao.ResultCallback {
    override fun onSuccess() {
        TaggedLogger.info("ProfileMyMessageListFragment success.....")
        // The read flag is set in memory before the row refresh so the rebound row shows it as
        // read.
        adapter.owner.messageList[position].data.isRead = true
        adapter.notifyItemChanged(position)
        if ("12" == receiveBean.type) {
            try {
                // customData is read from the list entry at position, not from receiveBean.
                // Missing keys give "" through optString. Malformed JSON throws, and control goes
                // to the catch below with nothing copied.
                val jsonObject = JSONObject(adapter.owner.messageList[position].data.customData)
                val giftCode: String = jsonObject.optString("giftCode")
                val link: String = jsonObject.optString("link")
                // The copy and toast happen before any navigation, so the code stays on the
                // clipboard even if starting the activity fails afterwards.
                ClipboardUtil.copy(giftCode, false)
                ToastUtils.makeToast(R.string.copy_to_clipboard_success, 1).show()
                if (DeepLinkHandler.isDeepLink(link)) {
                    // The result of buildIntent is passed straight to startActivity here, whereas
                    // the fallback branch below starts only a non-null intent.
                    adapter.owner.startActivity(
                        DeepLinkHandler.buildIntent(
                            adapter.owner.getAccount(),
                            adapter.owner.requireContext(),
                            link
                        )
                    )
                } else {
                    ProfileMyMessageListFragment.LOGGER.debug("ProfileMyMessageListFragment updateIsRead url = $link")
                    adapter.owner.startActivity(
                        WebActivity.createIntent(
                            adapter.owner.getAttachedActivity(), Uri.parse(link), true,
                            true
                        )
                    )
                }
            } catch (e: Exception) {
                // Any exception in this branch is caught here, including those from parsing,
                // copying or starting the activity, and is only logged.
                ProfileMyMessageListFragment.LOGGER.error("ProfileMyMessageListFragment updateIsRead e = " + e.message)
            }
        } else if (receiveBean.type.equals("1") || receiveBean.type.equals("5")) {
            // guid and shard from the message data are passed unchanged to openNoteDetail.
            if (receiveBean != null && receiveBean.data != null) {
                val guid: String = receiveBean.data.guid
                val shardId: String = receiveBean.data.shard
                ProfileMyMessageListFragment.openNoteDetail(adapter.owner, guid, shardId)
            }
        } else if (receiveBean.type.equals("20")) {
            val guid: String = receiveBean.data.guid
            val shardId: String = receiveBean.data.shard
            // Unlike types 1 and 5, this path also forwards the message's customData.
            ProfileMyMessageListFragment.openSpaceMessage(adapter.owner, guid, shardId, receiveBean.data.customData)
        } else if (receiveBean.type.equals("2")) {
            // Double-checked lazy creation: the second check inside the class lock keeps two
            // threads that both saw null from installing two helpers.
            if (VelviTraHelper.getInstance() == null) {
                synchronized(VelviTraHelper::class.java) {
                    if (VelviTraHelper.getInstance() == null) {
                        VelviTraHelper.setInstance(VelviTraHelper())
                    }
                }
            }
            VelviTraHelper.getInstance()!!.openSpace(receiveBean.data.guid)
        } else if (receiveBean.type.equals("4")) {
            // With no data or an empty url, type 4 falls back to the user's own home page with an
            // empty second argument.
            if (receiveBean.data == null || TextUtils.isEmpty(receiveBean.data.url)) {
                HomePageActivity.startOwnHomePage(adapter.owner.requireContext(), "")
            } else {
                if (DeepLinkHandler.isDeepLink(receiveBean.data.url)) {
                    adapter.owner.startActivity(
                        DeepLinkHandler.buildIntent(adapter.owner.getAccount(), adapter.owner.requireContext(), receiveBean.data.url)
                    )
                } else {
                    // This uses the two-argument createIntent, while type 12 passes two extra true
                    // flags.
                    val intent: Intent = WebActivity.createIntent(adapter.owner.getContext(), Uri.parse(receiveBean.data.url))
                    adapter.owner.startActivity(intent)
                }
            }
        } else {
            // Any other type: a deep link is started directly; any other URL is opened through
            // openWebActivity, URL-encoded (a space becomes %20).
            val context = adapter.owner.getContext()
            val bean = receiveBean
            // No context or an empty url means nothing is opened, though the read flag is already
            // set.
            if (context != null && bean != null && !TextUtils.isEmpty(bean.data.url)) {
                val urlLink = bean.data.url
                if (DeepLinkHandler.isDeepLink(urlLink)) {
                    DeepLinkHandler.buildIntent(ServiceLocator.accountManager().getAccount(), context, urlLink)?.let {
                        context.startActivity(
                            it
                        )
                    }
                } else {
                    // 通过 openWebActivity 在应用内网页中打开链接
                    DeepLinkHandler.buildIntent(ServiceLocator.accountManager().getAccount(), context, "exampleapp://openWebActivity?url=${Uri.encode(urlLink)}")?.let {
                        context.startActivity(
                            it
                        )
                    }
                }
            }
        }
    }

    /**
     * On failure, the read flag, the row and navigation are all left untouched.
     */
    override fun onFailure() {
        TaggedLogger.info("ProfileMyMessageListFragment failed.....")
    }
}
