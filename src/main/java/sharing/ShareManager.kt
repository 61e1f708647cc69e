package sharing

import android.app.Activity
import app.share.CopyLinkShareHandler
import app.share.EmailShareHandler
import app.share.QqShareHandler
import app.share.ShareHandler
import app.share.ShareTarget
import app.share.SmsShareHandler
import app.share.WeChatShareTarget
import app.share.WeiboShareTarget
import com.evernote.share.model.ShareInfo
import java.security.MessageDigest

/**
 * Sends shares to the channel a [ShareTarget] names through its handler, and makes the md5
 * digests that share requests are signed with.
 */
class ShareManager private constructor() {

    /** The handler of the last share, which hears the result of the activity it started. */
    var currentHandler: ShareHandler? = null
        private set

    private fun handlerFor(target: ShareTarget): ShareHandler = when (target) {
        ShareTarget.WECHAT -> WeChatShareTarget(0)
        ShareTarget.MOMENTS -> WeChatShareTarget(1)
        ShareTarget.WECHAT_FAVORITE -> WeChatShareTarget(2)
        ShareTarget.QQ -> QqShareHandler(false)
        ShareTarget.QZONE -> QqShareHandler(true)
        ShareTarget.WEIBO -> WeiboShareTarget()
        ShareTarget.SMS -> SmsShareHandler()
        ShareTarget.Email -> EmailShareHandler()
        ShareTarget.CopyLink -> CopyLinkShareHandler()
    }

    fun share(activity: Activity, target: ShareTarget, shareInfo: ShareInfo) {
        val handler = handlerFor(target)
        currentHandler = handler
        handler.share(activity, target, shareInfo)
    }

    fun copyLink(activity: Activity, target: ShareTarget, shareInfo: ShareInfo) =
        share(activity, ShareTarget.CopyLink, shareInfo)

    /** Lower-case hex md5 of [text]. */
    fun md5(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it.toInt() and 0xff) }
    }

    companion object {
        private val INSTANCE by lazy { ShareManager() }

        @JvmStatic
        fun getInstance(): ShareManager = INSTANCE
    }
}
