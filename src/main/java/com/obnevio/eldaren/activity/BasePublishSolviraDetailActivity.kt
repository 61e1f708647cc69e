/*
 * Shows a single published item from a room, with like, collect, follow, comment and share
 * actions, and is built as an abstract base that subclasses fill with their own content layout.
 * onCreate reads the room and item guids from the intent, asks PublishSolviraDetailVM to fetch
 * them, and the solviraItem observer assigns solvira and solviraRoom and binds the shared header
 * and counters. Each user action calls a view-model method, and the result comes back through
 * LiveData or the like channel. Only then are the local model, the views and the
 * collection-changed broadcast updated. Errors are turned into a warning overlay, a toast or a
 * paywall screen.
 */
package com.obnevio.eldaren.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.util.AppUtils
import broadcast.Broadcaster
import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraRoomInfo
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ShareUrlResponse
import com.obnevio.eldaren.dialog.CollectionCommentDialog
import com.obnevio.eldaren.dialog.TipsDialog
import com.obnevio.eldaren.paywall.KPaywallDialogActivity
import com.obnevio.eldaren.repository.PublishSolviraDetailVM
import com.obnevio.eldaren.share.ShareDialog
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.trigger
import com.obnevio.login.LoginUtils
import display.DisplayUtils
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Subclasses supply getLayoutId, which is inflated into container_content, and may override
 * onSolviraLoaded and initView; an initView override must call super so the shared click handlers
 * are still set.
 */
abstract class BasePublishSolviraDetailActivity : EvernoteFragmentActivity() {
    companion object {
        /**
         * A share error code equal to this value dismisses the share dialog and sends the user to
         * phone number management instead of marking the dialog busy.
         */
        const val DEFAULT_FLAG = 0
    }

    internal val viewModel: PublishSolviraDetailVM by viewModel<PublishSolviraDetailVM>()

    /**
     * Kept so that the asynchronous share URL callback and the shareErrorCode observer reach the
     * dialog opened by the latest share click.
     */
    var shareDialog: ShareDialog? = null
    lateinit var solvira: Solvira
    lateinit var solviraRoom: SolviraRoomInfo


    /**
     * Becomes true on the first onResume after the item is loaded, so later solviraItem emissions
     * skip saveRead. onResume already records the read on every resume from then on.
     */
    var resumed: Boolean = false


    private fun showWarning(
        @StringRes msgId: Int = R.string.publish_solvira_content_not_exist
    ) {
        //处理一下网络问题
        var msgIdInner = msgId
        // An unreachable network replaces whatever message the caller asked for, so callers never
        // need to check connectivity themselves.
        if (ScreenUtils.isNetworkUnreachable(this)) {
            msgIdInner = R.string.eldaren_net_error
        }
        val contentRootView: FrameLayout? =
            runCatching { findViewById<FrameLayout>(android.R.id.content) }.getOrNull()
        if (contentRootView == null) {
            Toast.makeText(this, msgIdInner, Toast.LENGTH_SHORT).show()
        } else {
            // Inflated without a parent, so the layout params are given explicitly when the
            // overlay is added over the whole content frame; its back icon closes the screen.
            val warningView = layoutInflater.inflate(R.layout.eldaren_warning_view, null)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            warningView.findViewById<TextView>(R.id.tv_warning_msg).setText(msgIdInner)
            warningView.findViewById<ImageView>(R.id.iv_warning_back).setOnClickListener {
                finish()
            }
            contentRootView.addView(warningView, params)
        }
    }

    /**
     * 发送收藏夹信息更改了的消息
     */
    internal fun sendCollectionPublishedBroadcast() {
        // Sent through the application context after a successful follow or like and after a
        // share, so other screens can refresh.
        Broadcaster.send(Evernote.getEvernoteApplicationContext(), Intent("event_collection_published"))
    }

    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        // A room-deleted event closes this screen only when its room guid matches the open room.
        // Before the item loads, the open room guid is "", so a non-empty id never matches. The
        // event is always passed on to super.
        if (intent != null && intent.action == "event_solvira_room_delete_success") {
            val roomId = intent.getStringExtra("SOLVIRA_ROOM_GUID")
            if (!roomId.isNullOrEmpty()) {
                if (getSolviraRoomGuid() == roomId) {
                    finish()
                    AppUtils.logInfo("接收馆删除通知finish页面::: $roomId ${getSolviraGuid()}")
                } else AppUtils.logInfo("接收馆删除通知::: $roomId")
            }
        }
        return super.handleSyncEvent(context, intent)
    }

    /**
     * 取收藏夹的guid
     */
    internal fun getSolviraGuid(): String {
        return if (hasSolvira()) solvira.guid else ""
    }

    /**
     * 取收藏夹对应的room的guid
     */
    internal fun getSolviraRoomGuid(): String {
        // The room's collectionGuid serves as the room guid for every view-model call; a missing
        // value becomes "".
        return if (hasSolvira()) solviraRoom.collectionGuid.orEmpty() else ""
    }

    /**
     * solvira and solviraRoom are only ever assigned together in the solviraItem
     * observer, so this check also guards every read of solviraRoom.
     */
    private fun hasSolvira(): Boolean = this::solvira.isInitialized

    /**
     * Decides between the owner and visitor paths in collecting and sharing by comparing the room
     * owner with the signed-in account.
     */
    internal fun isOwnRoom(): Boolean = hasSolvira() && solviraRoom.userId == getAccount().userId

    private fun handleErrorCode(code: Int?, @StringRes defaultMsgId: Int) {
        // Codes 6003 and 6001 show the matching warning overlay, and 5001 and 5002 open the
        // paywall with the offer and type code set to the same key. Any other code, null included,
        // shows the caller's default toast.
        when (code) {
            6003 -> showWarning(R.string.publish_solvira_content_not_exist)
            6001 -> showWarning(R.string.publish_solvira_gallery_not_exist)
            // 超出额度时打开付费墙
            5001 -> {
                val intent = Intent(this, KPaywallDialogActivity::class.java)
                intent.putExtra("pay_wall_type_extra_offer_code", "clip_num")
                intent.putExtra("pay_wall_extra_type_code", "clip_num")
                startActivity(intent)
            }
            5002 -> {
                val intent = Intent(this, KPaywallDialogActivity::class.java)
                intent.putExtra("pay_wall_type_extra_offer_code", "note_size")
                intent.putExtra("pay_wall_extra_type_code", "note_size")
                startActivity(intent)
            }
            else -> Toast.makeText(this, defaultMsgId, Toast.LENGTH_SHORT).show()
        }
    }

    internal fun updateCollectView(collected: Boolean, count: Int?) {
        // Does nothing if the layout has no collect view. A null count is shown as the text
        // produced by toString on null.
        findViewById<TextView>(R.id.tv_room_collect)?.let {
            it.setLeftDrawable(
                if (collected) R.drawable.ic_room_content_collected else R.drawable.ic_room_content_collect
            )
            it.text = count.toString()
            // This writes to solvira, so it must only run after solvira is assigned.
            solvira.isFavorite = collected
        }
    }

    /**
     * 设置左侧图标，宽高单位为dp
     */
    private fun TextView.setLeftDrawable(
        @DrawableRes drawableId: Int? = null,
        widthDp: Int = 32,
        heightDp: Int = 32
    ) {
        // A null id clears every compound drawable. An id that resolves to no drawable leaves the
        // current one unchanged.
        if (drawableId == null) {
            setCompoundDrawables(null, null, null, null)
        } else {
            val drawable = ContextCompat.getDrawable(context, drawableId)
            if (drawable != null) {
                // setCompoundDrawables uses these bounds rather than the intrinsic size, so each
                // icon is scaled to the given dp box, 32 by 32 unless the caller passes other
                // values.
                drawable.setBounds(
                    0,
                    0,
                    DisplayUtils.dpToPx(context, widthDp),
                    DisplayUtils.dpToPx(context, heightDp)
                )
                setCompoundDrawables(drawable, null, null, null)
            }
        }
    }

    internal fun updateLikeView(liked: Boolean, count: Int?) {
        findViewById<TextView>(R.id.tv_room_like)?.let {
            it.setLeftDrawable(
                if (liked) R.drawable.ic_room_content_liked else R.drawable.ic_room_content_like
            )
            it.text = count.toString()
        }
    }

    private fun updateFollowView(followed: Boolean) {
        val followView = findViewById<TextView>(R.id.tv_follow)
        // A followed room shows no icon, and an unfollowed one shows a 10 by 10 dp follow icon.
        // The selected state is switched together with the label.
        followView.setLeftDrawable(if (followed) null else R.drawable.ic_follow, 10, 10)
        if (followed) {
            followView.text = getString(R.string.eldaren_room_followed)
            followView.isSelected = true
        } else {
            followView.text = getString(R.string.eldaren_room_follow)
            followView.isSelected = false
        }
    }

    /**
     * Also sets the share and follow click handlers, so they exist only after room data has been
     * bound. location fills the placeholder in the location format string.
     */
    fun bindRoomInfo(info: SolviraRoomInfo, location: String) {
        findViewById<AvatarImageView>(R.id.iv_room_owner_avatar)
            .loadAvatar(info.userSummaryInfo?.avatarUrl ?: "")
        findViewById<TextView>(R.id.tv_room_owner_nickname).text = info.collectionName
        val format = getString(R.string.publish_solvira_location)
        findViewById<TextView>(R.id.tv_ip).text = String.format(format, location)
        updateFollowView(info.isSubscribe)
        findViewById<ImageView>(R.id.iv_share).trigger { onShareClicked() }
        findViewById<TextView>(R.id.tv_follow).trigger { onFollowClicked() }
    }

    internal fun collectSolvira() {
        viewModel.collect(getSolviraRoomGuid(), getSolviraGuid())
    }

    private fun onCollectClicked() {
        // The owner can't collect their own item. An item already marked favorite needs
        // confirmation in a tips dialog before it is collected again. Only a first collect is
        // tracked.
        if (isOwnRoom()) {
            Toast.makeText(this, R.string.publish_solvira_cannot_save_own, Toast.LENGTH_SHORT).show()
        } else if (solvira.isFavorite) {
            TipsDialog(this) { collectSolvira() }.bindTexts(
                "",
                getString(R.string.eldaren_save_item_again_tips),
                getString(R.string.cancel),
                getString(R.string.eldaren_save_item_again_confirm)
            )
        } else {
            collectSolvira()
            EldarenTracker.track { "collect_solvira" }
        }
    }

    private fun onLikeClicked() {
        // Asks for the opposite of the current state; solvira is changed only later in
        // onLikeResult, when the server returns 200.
        val like = !solvira.isLike
        viewModel.like(getSolviraRoomGuid(), getSolviraGuid(), like)
        EldarenTracker.track { if (like) "like_solvira" else "unlike_solvira" }
    }

    fun onFollowClicked() {
        // A non-empty room guid also means solvira and solviraRoom are assigned, so reading
        // isSubscribe here is guarded.
        if (getSolviraRoomGuid().isNotEmpty()) {
            val subscribe = !solviraRoom.isSubscribe
            viewModel.dealSubscribeCollection(getSolviraRoomGuid(), subscribe)
            EldarenTracker.track { "follow_solvira_room" }
        }
    }

    internal fun onShareClicked() {
        if (hasSolvira()) {
            // The dialog is shown at once, and the share URL is loaded into it later by
            // onShareUrlLoaded.
            shareDialog = ShareDialog(this, solvira, null, true, true, null).also { it.show() }
            viewModel.executeBeforeShareCollectionItem(getSolviraRoomGuid(), getSolviraGuid()) { json ->
                shareDialog?.let { onShareUrlLoaded(it, json) }
            }
            EldarenTracker.track { "share_solvira" }
        }
    }

    fun onShareUrlLoaded(dialog: ShareDialog, json: ResponseJson<ShareUrlResponse>) {
        // The response data is stored on the dialog before either section is shown, so whichever
        // share path runs has the URL.
        dialog.shareUrlResponse = json.data
        dialog.setOnShareListener { sendCollectionPublishedBroadcast() }
        // Non-owners get the normal share. The owner gets the room's row, named with the room
        // name or "" if there is none, whose Stop publishing takes the item out of the room.
        if (!isOwnRoom()) {
            dialog.showNormalShare()
        } else {
            dialog.showUnpublishSection(solviraRoom.collectionName ?: "", UnpublishSolviraAction(this, dialog))
        }
    }

    private fun showCommentDialog() {
        CollectionCommentDialog(this, getSolviraGuid(), solvira.itemComments ?: emptyList()).show()
        EldarenTracker.track { "click_solvira_comment" }
    }

    private fun onCollectResult(success: Boolean, code: Int?) {
        if (success) {
            // The count is raised locally by one instead of being refetched, so a favoriteTotal of
            // 4 becomes 5 in the view.
            solvira.favoriteTotal = solvira.favoriteTotal + 1
            updateCollectView(true, solvira.favoriteTotal)
            Toast.makeText(this, R.string.publish_solvira_save_success, Toast.LENGTH_SHORT).show()
        } else {
            handleErrorCode(code, R.string.publish_solvira_save_failed)
        }
    }

    private fun onSubscribeResult(subscribe: Boolean, code: Int?) {
        // Only code 200 counts as success; any other code, null included, goes through
        // handleErrorCode with the network error text as default.
        if (code == 200) {
            solviraRoom.isSubscribe = subscribe
            updateFollowView(subscribe)
            sendCollectionPublishedBroadcast()
        } else {
            handleErrorCode(code, R.string.eldaren_net_error)
        }
    }

    internal fun onLikeResult(like: Boolean, code: Int?) {
        if (code == 200) {
            solvira.isLike = like
            // Adjusts the local count by one: a likeTotal of 10 becomes 11 on a like and 9 on an
            // unlike.
            solvira.likeTotal = solvira.likeTotal + if (like) 1 else -1
            updateLikeView(like, solvira.likeTotal)
            sendCollectionPublishedBroadcast()
        } else {
            handleErrorCode(code, R.string.eldaren_net_error)
        }
    }


    /**
     * The subclass layout is inflated into the base layout's content container in onCreate.
     */
    protected abstract override fun getLayoutId(): Int

    /**
     * Called after each successful solviraItem emission, once the fields and shared views are
     * updated.
     */
    open fun onSolviraLoaded(solvira: Solvira) {}

    @CallSuper
    open fun initView() {
        findViewById<TextView>(R.id.tv_room_collect).trigger {
            if (hasSolvira()) onCollectClicked()
        }
        findViewById<TextView>(R.id.tv_room_like).trigger {
            if (hasSolvira()) onLikeClicked()
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.tv_room_comment).setOnClickListener {
            if (hasSolvira()) showCommentDialog()
        }
        // Opens the room screen for the item's room, but only once the item has loaded.
        findViewById<View>(R.id.view_response_click_room).setOnClickListener {
            if (hasSolvira()) SolviraRoomActivity.launch(this, getSolviraRoomGuid())
        }
    }

    private fun initObserver() {
        //收藏/取消收藏
        viewModel.collectResult.observe(this) {
            // Null values from the result LiveData are ignored; otherwise the pair is read as
            // success or target state plus server code.
            if (it != null) {
                onCollectResult(it.first, it.second)
            }
        }

        //关注/取关结果
        viewModel.subscribeResult.observe(this) {
            if (it != null) {
                onSubscribeResult(it.first, it.second)
            }
        }
        //分享结果
        viewModel.shareErrorCode.observe(this) { errorCode ->
            if (errorCode != null) {
                val dialog = shareDialog
                // The error is handled when no dialog exists or the current one is showing; a
                // dismissed dialog ignores it.
                if (dialog == null || dialog.isShowing) {
                    if (errorCode == DEFAULT_FLAG) {
                        shareDialog?.dismiss()
                        ToastUtils.showText(getString(R.string.eldaren_mobile_binding_tips), Toast.LENGTH_LONG)
                        LoginUtils.startPhoneNumberManagement(this, "eldaren")
                    } else {
                        // Any other non-null code only marks the dialog busy; with no dialog this
                        // does nothing.
                        shareDialog?.busy = true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base_publish_solvira_detail)


        val mainContainer = findViewById<ViewGroup>(R.id.container_content)
        // Inflated with attachToRoot false and then added, so the subclass layout takes its params
        // from container_content.
        layoutInflater.inflate(getLayoutId(), mainContainer, false).also {
            mainContainer.addView(it)
        }

        // Views are wired before any data arrives, so each click handler checks hasSolvira
        // itself.
        initView()

        //点赞/取消点赞结果
        lifecycleScope.launchWhenStarted {
            // Like results arrive through a channel, so each result is received only once.
            // Collection is suspended while the activity is below the started state.
            viewModel.likeChannel.receiveAsFlow().collect {
                onLikeResult(it.first, it.second)
            }
        }

        initObserver()

        val roomGuid: String = intent.getStringExtra("SOLVIRA_ROOM_GUID").orEmpty()
        val guid: String = intent.getStringExtra("SOLVIRA_GUID").orEmpty()
        // Both guids are needed to fetch the item; if either is missing, the warning is shown and
        // the activity finishes.
        if (roomGuid.isNotEmpty() && guid.isNotEmpty()) {
            viewModel.fetchSolviraInfo(roomGuid, guid)
            //收录项信息
            viewModel.solviraItem.observe(this, Observer {
                val item = it?.item
                val roomInfo = it?.collection
                // If either part is missing, only the warning is shown and solvira stays
                // unassigned, so every hasSolvira guard keeps the actions disabled.
                if (item == null || roomInfo == null) {
                    showWarning()
                    return@Observer
                }
                solvira = item
                solviraRoom = roomInfo
                bindRoomInfo(roomInfo, item.ipProvinces ?: "")
                updateCollectView(item.isFavorite, item.favoriteTotal)
                updateLikeView(item.isLike, item.likeTotal)
                // The first load records the read here because onResume ran before solvira was set
                // and skipped it.
                if (!resumed) {
                    viewModel.saveRead(getSolviraRoomGuid(), getSolviraGuid())
                }
                onSolviraLoaded(item)
            })
            //查看权限
            viewModel.fetchErrorCode.observe(this, Observer { code ->
                if (code == 6001) {
                    showWarning(R.string.publish_solvira_gallery_not_exist)
                } else {
                    showWarning()
                }
            })
        } else {
            AppUtils.logInfo("数据异常 roomGuid:$roomGuid guid:$guid")
            showWarning()
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Every resume after the item has loaded records another read.
        if (hasSolvira()) {
            resumed = true
            viewModel.saveRead(getSolviraRoomGuid(), getSolviraGuid())
        }
    }

    override fun isPinLockable(): Boolean = false

    override fun setSyncIntentFilter(intentFilter: IntentFilter?) {
        // The deletion action is added before super registers the filter, so handleSyncEvent
        // receives it.
        intentFilter?.addAction("event_solvira_room_delete_success")
        super.setSyncIntentFilter(intentFilter)
    }
}
