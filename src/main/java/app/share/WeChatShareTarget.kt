/*
 * Builds and sends a WeChat share request for a ShareInfo. createApi fetches and registers the
 * shared IWXAPI. prepareData turns the info into a SendMessageToWX.Req with a mini-program,
 * webpage, image or file payload and this target's scene, and send hands that stored request to
 * the API. createApi must run before send, and before prepareData in the local-image case, since
 * those paths read api.
 */
package app.share

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.evernote.share.model.ShareInfo
import com.evernote.util.StringUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXFileObject
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.obnevio.wxapi.WechatApiHolder
import java.io.File

/**
 * 分享到微信
 */
class WeChatShareTarget(private var scene: Int) : ShareHandler() {

    companion object {
        private const val WX_APP_ID = "YOUR_WECHAT_APP_ID"
    }

    private var api: IWXAPI? = null
    /**
     * Replaced on each prepareData call and read by send; it is null until prepareData has run.
     */
    private var request: SendMessageToWX.Req? = null

    override fun prepareData(info: ShareInfo) {
        val request = SendMessageToWX.Req()
        this.request = request
        // Stays null when none of the three message-type flags is set, and the request then
        // carries no message.
        var message: WXMediaMessage? = null
        when {
            info.isMsgTypeCommon -> {
                // Mini-program cards go only to non-timeline scenes with the flag set; timeline
                // shares and all other cases fall back to a webpage link.
                if (scene != SendMessageToWX.Req.WXSceneTimeline
                        && info.isDisplayMiniAppOnWxMsg) { // 微信小程序分享
                    val miniProgram = WXMiniProgramObject()
                    miniProgram.webpageUrl = info.targetUrl
                    miniProgram.miniprogramType = info.wxMiniAppType
                    miniProgram.userName = info.wxMiniAppId
                    miniProgram.path = info.wxMiniAppPath
                    message = WXMediaMessage(miniProgram)
                    request.transaction = "yxbj_wechat_mini_program_share_transaction"
                } else { // 分享网页链接
                    val webpage = WXWebpageObject()
                    webpage.webpageUrl = info.targetUrl
                    message = WXMediaMessage(webpage)
                    request.transaction = "yxbj_wechat_share_transaction"
                }
                message.title = info.title
                message.description = info.summary
                // Without supplied thumbnail bytes, the logo from createLogoBytes is used.
                if (info.thumbData == null) {
                    message.thumbData = createLogoBytes()
                } else {
                    message.thumbData = info.thumbData
                }
            }
            info.isMsgTypeImg -> {
                message = WXMediaMessage()
                val imageObject = WXImageObject()
                // Sources are tried in order: in-memory thumbData, then the image string, then the
                // local file. With none of them, the image object is sent empty.
                when {
                    info.thumbData != null -> {
                        imageObject.imageData = info.thumbData
                    }
                    !TextUtils.isEmpty(info.image) -> {
                        imageObject.imagePath = info.image
                    }
                    !StringUtils.isEmptyText(info.imageLocalPath) -> {
                        val context: Context = activity
                        var imagePath:String? = info.imageLocalPath
                        // from this API level on, WeChat reads the image through a content URI
                        if (api!!.wxAppSupportAPI >= 0x27000D00) {
                            // Newer WeChat builds get a FileProvider content URI instead of a raw
                            // path, and a missing file leaves the path null.
                            val file = File(info.imageLocalPath)
                            if (file.exists()) {
                                val uri = FileProvider.getUriForFile(
                                        context, "com.obnevio.eldaren", file)
                                // WeChat runs in its own process, so it needs read permission on
                                // the URI granted explicitly.
                                context.grantUriPermission("com.tencent.mm", uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                imagePath = uri.toString()
                            } else {
                                imagePath = null
                            }
                        }
                        imageObject.imagePath = imagePath
                    }
                }
                message.mediaObject = imageObject
                request.transaction = "yxbj_wechat_share_transaction"
            }
            info.isMsgTypeFile -> {
                message = WXMediaMessage()
                val wxFileObject = WXFileObject()
                val uri = info.uri
                if (uri != null) {
                    // A null uri leaves filePath unset, and the title is the file name taken from
                    // the uri's path.
                    wxFileObject.filePath = uri.toString()
                }
                message.mediaObject = wxFileObject
                val file = File(uri?.path ?: "")
                message.title = file.name
                request.transaction = "yxbj_wechat_share_transaction"
            }
        }
        request.message = message
        // The scene comes from the constructor and nothing in this class reassigns it, so an
        // instance targets one WeChat scene.
        request.scene = scene
    }

    override fun createApi() {
        api = WechatApiHolder.getWxApi()
        api!!.registerApp(WX_APP_ID)
    }

    /**
     * This is false until createApi has set api, and also while no activity is attached.
     */
    override fun isInstalled(): Boolean =
            api != null && activity != null &&
                    WechatApiHolder.isWxAppInstalled(api!!, activity)

    override fun send() {
        api?.sendReq(request)
    }

    override fun reset() {}
}
