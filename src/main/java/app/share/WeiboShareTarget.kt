/*
 * Shares a ShareInfo to the Weibo app and reports the outcome. createApi builds the IWBAPI and
 * registers it with AuthInfo. prepareData stores a WeiboMultiMessage holding either images or a
 * webpage card, and send shares it. The result intent comes back through handleResult, which
 * passes it to the SDK with this object as WbShareCallback, so that onComplete, onError or
 * onCancel runs. isInstalled dereferences api, so createApi must come first.
 */
package app.share

import android.net.Uri
import androidx.core.content.FileProvider
import com.evernote.Evernote
import com.evernote.share.model.ShareInfo
import com.evernote.sharing.profile.ProfileSharingActivity
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.MediaObject
import com.sina.weibo.sdk.api.MultiImageObject
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WebpageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.common.UiError
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.sina.weibo.sdk.share.WbShareCallback
import com.obnevio.eldaren.R
import com.obnevio.share.bean.ShareBusBean
import bus.RxBus as MessageBus
import android.content.Intent
import java.io.File

class WeiboShareTarget : ShareHandler(), WbShareCallback {
    private var api: IWBAPI? = null
    /**
     * Rebuilt by each prepareData call and read by send.
     */
    private var multiMessage: WeiboMultiMessage? = null

    override fun prepareData(info: ShareInfo) {
        val multiMessage = WeiboMultiMessage()
        this.multiMessage = multiMessage
        when {
            info.isMsgTypeImg -> {
                val imageObject = ImageObject()
                when {
                    // A bitmap wins over thumbData, and with neither the image object carries no
                    // data.
                    info.bmp != null -> {
                        imageObject.setImageData(info.bmp)
                    }
                    info.thumbData != null -> {
                        imageObject.imageData = info.thumbData
                    }
                }
                multiMessage.imageObject = imageObject
                // Plain image shares add the summary as text while activity shares omit it, the
                // reverse of the webpage branch below.
                if (!info.isActivityShare) {
                    val textObject = TextObject()
                    if (!StringUtils.isEmptyText(info.summary)) {
                        textObject.text = info.summary
                    }
                    multiMessage.textObject = textObject
                }

                // The local file is also offered as a one-entry URI list, and if the file is
                // missing that entry is null.
                if (!StringUtils.isEmptyText(info.imageLocalPath)) {
                    val multiImageObject = MultiImageObject()
                    val list: ArrayList<Uri?> = ArrayList()
                    var imgUri: Uri? = null
                    val file = File(info.imageLocalPath)
                    if (file.exists()) {
                        imgUri = FileProvider.getUriForFile(activity,
                                "com.obnevio.eldaren", file)
                    }
                    list.add(imgUri)
                    // 设置 Uri 列表
                    multiImageObject.imageList = list
                    // 设置 Multi-Image
                    multiMessage.multiImageObject = multiImageObject
                }
            }
            else -> {
                // Any type other than image is sent as a webpage card with a fresh UUID as its
                // identifier.
                val mediaObject: MediaObject = WebpageObject()
                mediaObject.identify = Evernote.generateUuid()
                mediaObject.title = info.title
                mediaObject.description = info.summary
                mediaObject.actionUrl = info.targetUrl
                if (info.thumbData == null) {
                    mediaObject.thumbData = createLogoBytes()
                } else {
                    mediaObject.thumbData = info.thumbData
                }
                // A text object is always set for activity shares, but it holds text only when the
                // summary is non-empty.
                if (info.isActivityShare) {
                    val textObject = TextObject()
                    if (!StringUtils.isEmptyText(info.summary)) {
                        textObject.text = info.summary
                    }
                    multiMessage.textObject = textObject
                }
                multiMessage.mediaObject = mediaObject
            }
        }
    }

    override fun createApi() {
        val authInfo = AuthInfo(activity, APP_KEY, REDIRECT_URL, SCOPE)
        api = WBAPIFactory.createWBAPI(activity)
        api!!.registerApp(activity, authInfo)
    }

    override fun isInstalled(): Boolean =
            activity != null && api!!.isWBAppInstalled

    override fun handleResult(intent: Intent) {
        api?.doResultIntent(intent, this)
    }

    override fun send() {
        api?.shareMessage(multiMessage, false)
    }

    override fun onCancel() {}

    /**
     * Broadcasts success on the message bus, shows a toast, and tells a hosting
     * ProfileSharingActivity that the Weibo share succeeded.
     */
    override fun onComplete() {
        val bean = ShareBusBean()
        bean.isShareSuccess = true
        MessageBus.getInstance().post(bean)
        ToastUtils.showLong(R.string.share_success)
        val current = activity
        if (current is ProfileSharingActivity) {
            current.onShareSuccess(ShareTarget.WEIBO)
        }
    }

    /**
     * Failure only shows a toast and posts nothing on the bus, and onCancel does nothing at all.
     */
    override fun onError(error: UiError) {
        ToastUtils.showLong(R.string.share_failed)
    }

    override fun reset() {}

    companion object {
        private const val APP_KEY = "YOUR_WEIBO_APP_KEY"

        // 从第三方到微博客户端的回调地址
        private const val REDIRECT_URL = "https://share.example/wb/authCallback.action"

        // 应用申请的 SCOPE 权限
        private const val SCOPE = ""


    }
}
