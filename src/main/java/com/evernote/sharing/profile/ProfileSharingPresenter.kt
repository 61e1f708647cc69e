/*
 * Drives the sharing actions for one note. The constructor builds a NoteMessage whose guid,
 * shardId, title and userId feed every later request to the UmengManager singleton, which each
 * call creates on first use. fetchSharingStatus registers this object on the event bus and queries
 * the linked-note count off the main thread. A non-negative count is reported straight to the
 * callback. Otherwise a shared-privilege list is requested, and its answer comes back through the
 * bus to fetchValidSharedPrivilegeList, which reports and unregisters. shareToChannel records the
 * target channel, which shareLinkToChannel needs before it can share a returned public link.
 */
package com.evernote.sharing.profile

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import androidx.annotation.Keep
import com.evernote.client.MessageSyncService
import com.evernote.client.AbstractAccount
import com.evernote.share.model.ShareInfo
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.rxbus.RxBusSubscribe
import java.io.ByteArrayOutputStream
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.config.ConfigManager
import app.share.ShareTarget
import sharing.ShareManager
import share.NoteType
import space.SpaceNoteHelper
import io.reactivex.functions.Consumer
import bus.RxBus as EventBusHolder
import tiers.ContactType as Tiers
import umeng.UmengManager
import messagestore.ContextType as MessageType
import network.RequestCallback

class ProfileSharingPresenter {

    /**
     * Nullable, yet shareLinkToChannel dereferences it with !!, so it must be set before any link
     * is shared.
     */
    internal val host: ProfileHost?
    internal val account: AbstractAccount
    internal val title: String
    /**
     * Built once at construction; later requests read its guid, shardId, title and userId.
     */
    internal val note: MessageSyncService.NoteMessage
    /**
     * Set only when shareToChannel gets a non-null channel; a null-channel call keeps the previous
     * value.
     */
    internal var shareChannel: ShareTarget? = null
    /**
     * true only after a non-negative linked-note count; memberCount is set only on that same path.
     */
    internal var shared = false
    internal var memberCount: Int = 0
    /**
     * Kept so that the bus subscriber fetchValidSharedPrivilegeList can report to the caller of
     * fetchSharingStatus.
     */
    internal var shareCallback: RequestCallback? = null

    constructor(host: ProfileHost?, account: AbstractAccount, guid: String, title: String) {
        this.host = host
        this.account = account
        this.title = title
        this.note = createSyncNote(this.account, guid, title)
    }

    /**
     * Only guid, title and type are set here; shardId and userId, which later code reads, are not
     * assigned in this method and are expected from loadNoteInfo.
     */
    private fun createSyncNote(targetAccount: AbstractAccount, guid: String, title: String): MessageSyncService.NoteMessage {
        val message = MessageSyncService.NoteMessage()
        message.guid = guid
        message.title = title
        message.setType(MessageType.NOTE)
        targetAccount.messageUtil.loadNoteInfo(message, guid)
        return message
    }

    /**
     * Any target not listed maps to "wechat1"; for example ShareTarget.QZONE gives "qzone".
     */
    private fun getShareChannelName(channel: ShareTarget): String {
        return when (channel) {
            ShareTarget.WECHAT -> "wechat"
            ShareTarget.QQ -> "qq"
            ShareTarget.QZONE -> "qzone"
            ShareTarget.WEIBO -> "weibo"
            ShareTarget.CopyLink -> "copylink"
            ShareTarget.Email -> "email"
            ShareTarget.SMS -> "sms"

            else -> "wechat1"
        }
    }

    companion object {
        // 仅当权限值为 0~3 时返回 true
        @JvmStatic
        fun hasSharePrivilege(guid: String, account: AbstractAccount): Boolean {
            // blockingFirst blocks the calling thread until the first emission. The first
            // component must be an Int, or the cast throws. A privilege of 2 gives true; 4 or -1
            // gives false.
            val privilege = SpaceNoteHelper().getNotePrivilege(guid, "" + account.userId).blockingFirst().component1() as Int
            return privilege == 0 || privilege == 1 || privilege == 2 || privilege == 3
        }
    }

    internal val isOwner: Boolean
        get() = account.userId == note.userId

    /**
     * 查询笔记的共享状态，结果通过 callback 返回
     *
     * @param callback
     */
    fun fetchSharingStatus(callback: RequestCallback) {
        val guid = note.guid
        shareCallback = callback
        // Registration comes before any request so that a privilege-list reply posted on the bus
        // can reach this object. With an empty guid the object stays registered and the callback
        // is never called.
        EventBusHolder.getInstance().register(this)
        if (!TextUtils.isEmpty(guid)) {
            val spaceNoteHelper = SpaceNoteHelper()
            // onErrorReturnItem turns a failing count source into -1, so the error consumer below
            // is reached only by exceptions thrown inside the success consumer.
            val eldarenLinkedNoteCount = spaceNoteHelper
                .getLinkedNoteCount(guid)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .onErrorReturnItem(-1)


            // Runs on the main thread because of observeOn.
            eldarenLinkedNoteCount.subscribe(Consumer { linkedNoteCount: Int ->
                // 数目小于 0 时改为请求共享成员列表，结果由 fetchValidSharedPrivilegeList 接收
                if (linkedNoteCount < 0) {
                    // Every UmengManager call in this class is preceded by the same create-if-null
                    // step.
                    if (UmengManager.getInstance() == null) {
                        synchronized(UmengManager::class.java) {
                            UmengManager.setInstance(UmengManager())
                        }
                    }
                    // shardId comes from a message built for ServiceLocator.accountManager()'s account,
                    // not this.account.
                    UmengManager.getInstance()!!.requestSharedPrivilegeList(
                        guid,
                        createSyncNote(ServiceLocator.accountManager().getAccount(), guid, title).shardId
                    )
                    // The callback is not called on this path; the answer arrives later at
                    // fetchValidSharedPrivilegeList.
                    shared = false
                } else {
                    shared = true
                    memberCount = linkedNoteCount
                    // The second value is true only for more than one member: count 3 gives (true,
                    // true), count 1 or 0 gives (true, false).
                    callback.onSuccess(Pair(shared, memberCount > 1))
                    // No bus reply is expected on this path, so the object unregisters right after
                    // reporting.
                    EventBusHolder.getInstance().unregister(this@ProfileSharingPresenter)
                }
            }, Consumer<Throwable> {
                if (UmengManager.getInstance() == null) {
                    synchronized(UmengManager::class.java) {
                        UmengManager.setInstance(UmengManager())
                    }
                }
                UmengManager.getInstance()!!.requestSharedPrivilegeList(
                    guid,
                    createSyncNote(ServiceLocator.accountManager().getAccount(), guid, title).shardId
                )
                shared = false
            }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        }
    }

    /**
     * A null channel still requests a public link, with an empty channel name, and leaves
     * shareChannel unchanged.
     */
    fun shareToChannel(channel: ShareTarget?, shardId: String, shareKey: String) {
        if (channel != null) {
            val channelName = getShareChannelName(channel)
            shareChannel = channel
            if (UmengManager.getInstance() == null) {
                synchronized(UmengManager::class.java) {
                    UmengManager.setInstance(UmengManager())
                }
            }
            // The note's own guid, shardId and title go along with the caller's shardId and
            // shareKey.
            UmengManager.getInstance()!!.requestPublicLink(note.guid, note.shardId, note.title, "0", channelName, shardId, shareKey)
        } else {
            if (UmengManager.getInstance() == null) {
                synchronized(UmengManager::class.java) {
                    UmengManager.setInstance(UmengManager())
                }
            }
            UmengManager.getInstance()!!.requestPublicLink(note.guid, note.shardId, note.title, "0", "", shardId, shareKey)
        }
    }

    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList?) {
        // bean must be non-null or !! throws. Code 200 with 2 memberships reports (false, true);
        // any other code reports (false, false).
        if (bean!!.getCode() == 200) {
            var members = bean.getData().memberships
            if (shareCallback != null) {
                shareCallback?.onSuccess(Pair(false, members.size > 1))
            }
        } else {
            if (shareCallback != null) {
                shareCallback?.onSuccess(Pair(false, false))
            }
        }

        // Unregisters after any reply, so later privilege-list events reach this object only after
        // another fetchSharingStatus.
        EventBusHolder.getInstance().unregister(this)
    }

    fun setShareInfo(filekey: String, resId: String) {
        if (UmengManager.getInstance() == null) {
            synchronized(UmengManager::class.java) {
                UmengManager.setInstance(UmengManager())
            }
        }
        UmengManager.getInstance()!!.setShareInfo(filekey, resId)
    }

    fun updateSharedNote() {
        if (UmengManager.getInstance() == null) {
            synchronized(UmengManager::class.java) {
                UmengManager.setInstance(UmengManager())
            }
        }
        UmengManager.getInstance()!!.updateSharedNote(note.guid, note.shardId, note.title)
    }

    fun shareNoteToSpace() {
        if (UmengManager.getInstance() == null) {
            synchronized(UmengManager::class.java) {
                UmengManager.setInstance(UmengManager())
            }
        }
        // The reply comes over the bus, and it reaches fetchValidSharedPrivilegeList only while a
        // fetchSharingStatus registration is active.
        UmengManager.getInstance()!!.requestSharedPrivilegeList(note.guid, note.shardId)
    }

    internal fun isOwnerUser(userId: Int): Boolean {
        return userId == note.userId
    }

    /**
     * Builds {"recipientList":[...]} with one object per recipient. A recipient with user id 7 and
     * contact type SMS gives userId 7, phone set to its contact id, and privilege set to its
     * permission. A user id of 0 is left out, and any other contact type is sent as email.
     */
    fun inviteRecipients(
        targetAccount: AbstractAccount,
        guid: String,
        title: String,
        list: List<ProfileStartSharingFragment.ProfileSharingItem>
    ) {
        // The message is built for targetAccount, not this.account; its guid, userId, shardId and
        // title are what get sent.
        var message = createSyncNote(targetAccount, guid, title)
        var result = JSONObject()
        val array = JSONArray()
        try {
            for (recipient in list) {
                var item: JSONObject = JSONObject()
                val userId = recipient.item.mUserId
                if (userId != 0) item.put("userId", userId)
                if (recipient.item.mContactType.equals(Tiers.SMS)) {
                    item.put("phone", recipient.item.mContactId)
                } else {
                    item.put("email", recipient.item.mContactId)
                }
                item.put("privilege", recipient.permission)
                array.put(item)
            }
            result.put("recipientList", array)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var jsonMsg = result?.toString()
        if (UmengManager.getInstance() == null) {
            synchronized(UmengManager::class.java) {
                UmengManager.setInstance(UmengManager())
            }
        }
        UmengManager.getInstance()!!.inviteRecipients(message.guid, "" + message.userId, message.shardId, message.title, jsonMsg)
    }

    fun shareLinkToChannel(link: GetPublicLink, title: String) {
        // Without a channel recorded by shareToChannel, nothing is shared and hideProgress is not
        // called.
        if (shareChannel == null) {
            return
        }
        // For channel QQ, shard s1 and current user 42, this appends
        // "&channel=qq&shardId=s1&ownerId=42" to the public link. The owner id comes from the
        // ServiceLocator account, not this.account.
        val url = (link.getPublicLink() + "&channel=" + getShareChannelName(shareChannel!!)
                + "&shardId=" + note.shardId + "&ownerId=" + ServiceLocator.accountManager().getAccount().userId)
        val shareInfo: ShareInfo = ShareInfo(
            link.getTitle(), link.getContent(),
            url, null, link.getOwner()
        )
        // 小程序分享开关
        val value = ConfigManager.getInstance().getBoolean("rte_wxprogram_share_enabled", true)
        val isProgram = link.getContentClass() != null && link.getContentClass().contains(NoteType.MINI_APP.getValue())
        // A mini-program share needs all three: the WeChat channel, the switch on, and
        // contentClass containing the MINI_APP value.
        if (shareChannel == ShareTarget.WECHAT && value!! && isProgram) {
            shareInfo.wxMiniAppId = link.getMa()
            shareInfo.wxMiniAppType = 0
            shareInfo.wxMiniAppPath = link.getWechatMiniLink()
            shareInfo.title = title
            shareInfo.summary = link.getContent()
            shareInfo.targetUrl = link.getPublicLink()
            shareInfo.enableDisplayMiniAppOnWxMsg()
            // The drawable must be a BitmapDrawable or the cast throws. PNG output is lossless, so
            // the quality value 100 has no effect.
            val bitmap: Bitmap =
                (host!!.getHostActivity().getResources().getDrawable(R.drawable.weixin_mini_app) as BitmapDrawable).getBitmap()
            val output = ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
            shareInfo.thumbData = output.toByteArray();
            ShareManager.getInstance().share(host!!.getHostActivity(), shareChannel!!, shareInfo)
            // This path returns without calling host.hideProgress, unlike the plain share below.
            return
        }
        ShareManager.getInstance().share(host!!.getHostActivity(), shareChannel!!, shareInfo)
        host!!.hideProgress()
    }

    fun isCopyLinkChannel(channel: ShareTarget?): Boolean {
        // A null argument falls back to the stored shareChannel; both null gives false.
        return (channel ?: shareChannel) === ShareTarget.CopyLink
    }
}
