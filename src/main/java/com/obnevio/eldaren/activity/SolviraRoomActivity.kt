/*
 * Shows a room screen: a header with the room's name, owner, counts, intro, region and avatar sits
 * above a fragment, and two view models drive the skin colours and the toolbar fade. onCreate
 * reads the intent into SolviraRoomViewModel, wires listeners and LiveData observers, sizes the
 * header, then sends the first room request with the spinner already showing. Each room info
 * emission fills the header, passes the skin fields to SolviraChangeSkinViewModel and resets which
 * action buttons show. Each skin emission recolours the screen and replays the last alphaFraction
 * through applyAlpha. Sync broadcasts either re-request the room or close the screen.
 */
package com.obnevio.eldaren.activity

import app.util.AppUtils
import app.skin.SkinApplier
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.TabletUtils
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.google.android.material.appbar.AppBarLayout
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SkinType
import com.obnevio.eldaren.dialog.TipsDialog
import com.obnevio.eldaren.fragment.SolviraRoomFragment
import com.obnevio.eldaren.share.RoomShareDialog
import com.obnevio.eldaren.util.CountFormatter
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.EldarenUtil
import com.obnevio.eldaren.util.StatusBarUtils
import com.obnevio.eldaren.util.bindClick
import com.obnevio.eldaren.viewmodel.SolviraChangeSkinViewModel
import com.obnevio.eldaren.viewmodel.SolviraRoomViewModel
import com.obnevio.eldaren.widget.SwipeRefreshLayoutCompat
import com.obnevio.eldaren.widget.UnderlinedTextView
import com.obnevio.login.LoginUtils

/**
 * Gallery 空间
 */
class SolviraRoomActivity : EvernoteFragmentActivity() {

    /**
     * Both view models come from the viewModels delegate, so they are scoped to this activity and
     * are created on first access.
     */
    private val skinViewModelLazy = viewModels<SolviraChangeSkinViewModel>()
    private val skinViewModel: SolviraChangeSkinViewModel
        get() = skinViewModelLazy.value
    private val roomViewModelLazy = viewModels<SolviraRoomViewModel>()
    val roomViewModel: SolviraRoomViewModel
        get() = roomViewModelLazy.value
    /**
     * NONE mode skips locking, so this list may only be read on the main thread. Being lazy,
     * findViewById runs only on first use, after the layout exists.
     */
    private val iconViewsLazy = lazy(LazyThreadSafetyMode.NONE) {
        listOf(
                findViewById<AppCompatImageView>(R.id.iv_back),
                findViewById<AppCompatImageView>(R.id.iv_setting),
                findViewById<AppCompatImageView>(R.id.iv_dressed),
                findViewById<AppCompatImageView>(R.id.iv_focus),
                findViewById<AppCompatImageView>(R.id.iv_share)
        )
    }
    /**
     * Last toolbar fade fraction; it starts null, so skin emissions leave the toolbar alone until
     * a fraction has been set. When set, it is reapplied after every skin change so the toolbar
     * picks up the new background colour.
     */
    internal var alphaFraction: Float? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this call comes ahead
        // of super.onCreate.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Must run before any request or tracking below, since they read collectionGuid and the
        // other values it loads from the intent.
        roomViewModel.initFromIntent(intent)
        // 修改statusBar style
        with(window) {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // Together with the transparent bar colours below, these flags let the layout draw
            // under the status and navigation bars.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
        }
        findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout)
                .setProgressViewOffset(true, UiUtils.dpToPx(60), UiUtils.dpToPx(110))
        findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).setOnRefreshListener(RoomRefreshListener(this))
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(CollectionRoomOffsetListener(this))
        findViewById<View>(R.id.view_response_click).setOnClickListener(BackClickListener(this))
        findViewById<AppCompatImageView>(R.id.back_btn).setOnClickListener(BackClickListener2(this))
        findViewById<AppCompatImageView>(R.id.iv_dressed).setOnClickListener(DressedSkinClickListener(this))
        findViewById<AppCompatImageView>(R.id.iv_share).bindClick(action = RoomShareClickAction(this))
        findViewById<AppCompatImageView>(R.id.iv_focus).bindClick(action = UnsubscribeClickAction(this))
        // Every non-null room info clears the refresh spinner, so any request path that set
        // isRefreshing ends here on success.
        roomViewModel.roomInfoLiveData.observe(this, Observer {
            if (it == null) return@Observer
            with(findViewById<AppCompatTextView>(R.id.tv_room_name)) {
                text = it.collectionName
            }
            with(findViewById<AppCompatTextView>(R.id.tv_owner)) {
                text = it.userSummaryInfo?.nickName
            }
            with(findViewById<AppCompatTextView>(R.id.tv_likes)) {
                // Both counts go through CountFormatter first; the format string takes
                // subscriptions first and likes second.
                text = getString(R.string.eldaren_like_subscription_format, CountFormatter.formatCount(it.subscribeTotal), CountFormatter.formatCount(it.itemLikeTotal))
            }
            with(findViewById<AppCompatTextView>(R.id.tv_des)) {
                text = it.profile
            }
            // Trims leading and trailing whitespace runs, so an introduction made only of
            // whitespace, or a null one, hides the intro frame.
            val intro = it.introduction?.replace("^( |\\s)*|( |\\s)*$".toRegex(), "")
            with(findViewById<FrameLayout>(R.id.fl_intro)) {
                isVisible = !intro.isNullOrEmpty()
            }
            with(findViewById<UnderlinedTextView>(R.id.tv_intro)) {
                text = intro
            }
            with(findViewById<AppCompatTextView>(R.id.tv_ip)) {
                // A null or empty ipProvinces falls back to the literal region text.
                text = getString(R.string.eldaren_ip_address_format, it.ipProvinces.takeIf { v -> !v.isNullOrEmpty() } ?: "未知地区")
            }
            Glide.with(this).load(it.userSummaryInfo?.avatarUrl).placeholder(R.drawable.ic_list_avatar).error(R.drawable.ic_list_avatar).into(findViewById<AvatarImageView>(R.id.iv_avatar))
            findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).isRefreshing = false
            // The skin view model gets the room's skin type, background image and guid under these
            // bundle keys, which in turn feeds the skin observers below.
            skinViewModel.updateSkin(bundleOf("skinType" to it.skinType, "backgroundImage" to it.backgroundImage, "guid" to it.collectionGuid))
            // Picks the icon from isSubscribe: subscribed rooms show the unsubscribe drawable.
            findViewById<AppCompatImageView>(R.id.iv_focus).setImageResource(if (it.isSubscribe) R.drawable.ic_room_unsubscribe else R.drawable.iv_focus_room)
            updateActionButtons()
        })
        skinViewModel.backgroundLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // The skin map is applied first; the background image and spinner colour are set only
            // when the pair's second value is non-null.
            val skinMap = SkinApplier.buildSkinMap(it)
            SkinApplier.apply(this, skinMap)
            val backgroundImage = it.second
            if (backgroundImage != null) {
                EldarenUtil.showBackgroundImage(findViewById(R.id.ic_room_bg), this, backgroundImage)
                findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).setColorSchemeColors(backgroundImage.itemBackgroundColorInt)
            }
            alphaFraction?.let { alpha ->
                applyAlpha(alpha)
            }
        })
        skinViewModel.skinUrlLiveData.observe(this, Observer {
            if (it == null) return@Observer
            EldarenUtil.showSkinPic(findViewById(R.id.ic_room_bg), this, it, 0L, null)
        })
        // Only a true value triggers a reload; false and null are ignored. This reload is not
        // anonymous.
        skinViewModel.refreshLiveData.observe(this, Observer {
            if (it == true) {
                roomViewModel.requestRoomInfo(isRefresh = true, isAnonymousRefresh = false)
            }
        })
        roomViewModel.statusLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // Code 6001 is the only code that hides the app bar and fragment, shows the error page
            // and disables pull-to-refresh. Any other code restores the normal layout.
            val isDeleted = it.code == 6001
            findViewById<AppBarLayout>(R.id.app_bar).visibility = if (isDeleted) View.GONE else View.VISIBLE
            findViewById<FrameLayout>(R.id.fragment_container).visibility = if (isDeleted) View.GONE else View.VISIBLE
            findViewById<ConstraintLayout>(R.id.cl_error_page).visibility = if (isDeleted) View.VISIBLE else View.GONE
            findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).isEnabled = !isDeleted
            if (isDeleted) {
                StatusBarUtils.setDarkStatusBar(this)
            } else {
                StatusBarUtils.setLightStatusBar(this)
            }
            findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).isRefreshing = false
        })
        roomViewModel.deleteEnableLiveData.observe(this, Observer {
            // Any non-null value, whatever its content, shows the toast and opens phone number
            // management.
            if (it == null) return@Observer
            // 手机没有绑定
            ToastUtils.showLong(R.string.eldaren_mobile_binding_tips)
            LoginUtils.startPhoneNumberManagement(this, "eldaren")
        })
        roomViewModel.badgeCountLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // The message depends on the code: 6009, 6010 and 6001 each have their own text. Every
            // other code falls back to the server-busy text.
            TipsDialog(this, null).bindTexts(
                    getString(R.string.ever_hub_share),
                    when (it) {
                        6009 -> getString(R.string.eldaren_room_share_tips_review)
                        6010 -> getString(R.string.eldaren_room_share_tips_forbidden)
                        6001 -> getString(R.string.publish_solvira_gallery_not_exist)
                        else -> getString(R.string.library_third_party_server_busy)
                    }, "", getString(R.string.eldaren_got_it)
            )
        })
        // header图片设置高度
        with(findViewById<ConstraintLayout>(R.id.cl_header)) {
            layoutParams.run {
                AppUtils.logDebug("getHeaderPicHeight width = ${resources.displayMetrics.widthPixels} height = ${resources.displayMetrics.heightPixels}")
                val scale = if (TabletUtils.isTablet()) 0.44f else 0.64f
                // The header height follows screen width. For example, a 1080 px wide phone gives
                // 0.64 × 1080 = 691.2, cut to 691 px, and a 1600 px tablet gives 0.44 × 1600 = 704
                // px.
                height = (scale * resources.displayMetrics.widthPixels).toInt()
                AppUtils.logDebug("height = $height")
            }
        }
        // The spinner is turned on before the request; the room info and status observers turn it
        // off again.
        findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).isRefreshing = true

        roomViewModel.requestRoomInfo(isRefresh = false, isAnonymousRefresh = false)
        EldarenTracker.track {
            category = "gallery_detail"
            action = "show"
            page = "gallery_detail"
            type = "show"
            identifier = roomViewModel.collectionGuid
        }
    }

    /**
     * Registers the three room events on top of whatever the base filter adds; handleSyncEvent
     * receives them.
     */
    override fun setSyncIntentFilter(syncIntent: IntentFilter) {
        syncIntent.addAction("event_collection_published")
        syncIntent.addAction("event_solvira_room_delete_success")
        syncIntent.addAction("event_solvira_room_update_success")
        super.setSyncIntentFilter(syncIntent)
    }

    /**
     * Each branch only starts work. The base handler still runs for every action, and its result
     * is returned.
     */
    override fun handleSyncEvent(context: Context?, intent: Intent?): Boolean {
        AppUtils.logDebug("action = ${intent?.action}")
        when (intent?.action) {
            "event_collection_published" -> {
                with(findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout)) {
                    isRefreshing = true
                }
                // A publish event triggers an anonymous refresh; an update event triggers a
                // non-anonymous one.
                roomViewModel.requestRoomInfo(isRefresh = true, isAnonymousRefresh = true)
            }
            "event_solvira_room_delete_success" -> {
                // 关闭详情页
                val deleteId = intent?.getStringExtra("SOLVIRA_ROOM_GUID")
                // Closes only when the deleted guid matches this room; a missing extra is null and
                // so never matches a loaded guid.
                if (deleteId == roomViewModel.collectionGuid) {
                    finish()
                } else {
                    AppUtils.logDebug("close roomId = $deleteId ,current roomId = ${roomViewModel.collectionGuid}")
                }
            }
            "event_solvira_room_update_success" -> {
                with(findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout)) {
                    isRefreshing = true
                }
                roomViewModel.requestRoomInfo(isRefresh = true, isAnonymousRefresh = false)
            }
        }
        return super.handleSyncEvent(context, intent)
    }

    override fun isPinLockable(): Boolean = false

    override fun createFragment(): EvernoteFragment = SolviraRoomFragment()

    override fun getLayoutId(): Int = R.layout.activity_solvira_room

    /**
     * Does nothing for rooms the user does not own, or before room info has loaded; otherwise the
     * current room info is passed to the settings screen.
     */
    fun gotoSetting(view: View) {
        if (!roomViewModel.isSelfRoom()) {
            return
        }
        EldarenTracker.trackEvent("settings_click", "click")
        val value = roomViewModel.roomInfoLiveData.value
        if (value != null) {
            startActivity(AppUtils.createIntent(this, SolviraRoomSettingActivity::class.java, "solviraRoomInfo" to value))
        }
    }

    /**
     * @param fraction 范围 0 - 1
     */
    fun applyAlpha(fraction: Float) {
        // With no skin info the base colour is 0, so the toolbar fades to black.
        val backgroundColor = skinViewModel.skinInfo?.getBackgroundColorInt() ?: 0
        // Alpha is the fraction scaled to 0–255 and cut to an int. For example, fraction 0.5 gives
        // 127.5, which becomes 127.
        val color = Color.argb((255 * fraction).toInt(), Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor))
        AppUtils.logDebug("alpha = $fraction")
        // Only exactly 0 counts as the top state: a transparent toolbar, pull-to-refresh enabled
        // and a light status bar. Any nonzero fraction disables refresh and tints the toolbar.
        if (fraction == 0f) {
            findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).isEnabled = true
            findViewById<Toolbar>(R.id.tool_bar).setBackgroundColor(Color.TRANSPARENT)
            updateIconTint(iconViewsLazy.value, fraction)
            StatusBarUtils.setLightStatusBar(this)
        } else {
            findViewById<Toolbar>(R.id.tool_bar).setBackgroundColor(color)
            findViewById<SwipeRefreshLayoutCompat>(R.id.swipe_refresh_layout).isEnabled = false
            updateIconTint(iconViewsLazy.value, fraction)
            StatusBarUtils.setDarkStatusBar(this)
        }
    }

    /**
     * Any nonzero offset marks the icons selected and picks white for the dark, deep blue and
     * jungle skins, and black for every other skin. Offset 0 always uses white and unselected.
     */
    private fun updateIconTint(list: List<ImageView>, offset: Float) {
        //统一处理颜色黑白
        val selected = offset != 0f
        val color = if (offset != 0f) {
            val skinType = skinViewModel.skinInfo?.skinType
            if (skinType == SkinType.DARK_SKIN || skinType == SkinType.DEEP_BLUE_SKIN || skinType == SkinType.JUNGLE_SKIN) {
                R.color.eldaren_room_icon_white_tint_color
            } else {
                R.color.eldaren_room_icon_black_tint_color
            }
        } else {
            R.color.eldaren_room_icon_white_tint_color
        }
        for (view in list) {
            view.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, color))
            view.isSelected = selected
        }
    }

    /**
     * Runs after every room info update. Share always shows; dressing and settings show only in
     * the user's own room, and follow shows only in other rooms.
     */
    private fun updateActionButtons() {
        findViewById<View>(R.id.iv_share).isVisible = true
        findViewById<View>(R.id.iv_dressed).isVisible = roomViewModel.isSelfRoom()
        findViewById<View>(R.id.iv_setting).isVisible = roomViewModel.isSelfRoom()
        findViewById<View>(R.id.iv_focus).isVisible = !roomViewModel.isSelfRoom()
    }

    fun toggleSubscribe() {
        // SubscribeFailureCallback is passed as an object, not built with this activity like the
        // success callback.
        roomViewModel.dealSubscribeCollection(SubscribeSuccessCallback(this), SubscribeFailureCallback)
    }

    // 只有房间信息存在时才能分享
    fun share() {
        // Sharing and its tracking are skipped until the room info exists.
        if (roomViewModel.getRoomInfo() != null) {
            // The dialog gets the view model itself, so it reads the same room info checked above.
            RoomShareDialog(this, roomViewModel).show()
            EldarenTracker.track(ShareTrackAction(this))
        }
    }

    companion object {
        /**
         * 使用这个Activity需要传递[solviraGuid]这个参数
         */
        @JvmStatic
        fun launch(context: Context?, solviraGuid: String) {
            // A null context makes this a no-op; otherwise the guid travels as the solviraGuid
            // extra.
            context?.let {
                it.startActivity(AppUtils.createIntent(it, SolviraRoomActivity::class.java, "solviraGuid" to solviraGuid))
            }
        }
    }
}
