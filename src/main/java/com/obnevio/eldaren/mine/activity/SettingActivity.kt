/*
 * Drives the account settings screen: it shows the user's profile and membership level, handles
 * WeChat login, binding and mini-program launches, and offers sign-out. onCreate registers the
 * event bus, a WeChat broadcast receiver and the nickname-editor launcher, wires one click
 * listener per row, subscribes to three view models and then starts the profile and statistics
 * requests behind a progress bar. Profile results arrive through LiveData and are rendered by
 * showUserInfo, and sign-out runs through the numbered dialogs built in onCreateDialog. onDestroy
 * undoes the receiver, event bus, pending timer and progress dialog that onCreate or later calls
 * set up.
 */
package com.obnevio.eldaren.mine.activity

import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.PackageUtil
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.android.exoplayer2.util.UiUtils
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.obnevio.album.bean.AlbumFile
import com.obnevio.discoveryinxiang.util.CommonUserInfoManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.WechatBindingStatusBean
import com.obnevio.eldaren.dialog.ActionListDialogController.ActionItem
import com.obnevio.eldaren.dialog.ActionListDialogController
import com.obnevio.eldaren.dialog.KTAlertDialogBuilder
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.membership.KMembershipDisplayInfoVM
import com.obnevio.eldaren.mine.bean.UserExtendInfo
import com.obnevio.eldaren.mine.viewmodel.MineViewModel
import com.obnevio.eldaren.mine.viewmodel.UserViewModel
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.widget.EldarenNetLoadingUtil
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.wxapi.ProgressContextView
import com.obnevio.wxapi.WechatApiHolder
import com.obnevio.wxapi.WechatBindCallback
import com.obnevio.wxapi.WechatLoginHelper
import app.util.AppUtils
import app.config.ConfigManager as ConfigurationManager
import app.ocr.OcrManager
import bus.RxBus as EventBus
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 设置界面
 */
class SettingActivity : BaseTitleBarActivity(), ProgressContextView {

    companion object {
        const val NO_FLAG = 0
    }

    /**
     * Assigned in onCreate because AndroidX only allows registerForActivityResult before the
     * activity is started; openEditNickName throws UninitializedPropertyAccessException if it is
     * called before that. Results go to SettingNickNameResultCallback.
     */
    private lateinit var editNickNameLauncher: ActivityResultLauncher<Intent>
    /**
     * These view models are scoped to this activity through viewModels(), so they outlive
     * configuration changes and their LiveData replays the last value to observers registered in
     * onCreate.
     */
    val userViewModel: UserViewModel by viewModels()
    val mineViewModel: MineViewModel by viewModels()
    private val membershipViewModel: KMembershipDisplayInfoVM by viewModels()
    /**
     * Built on first access only, with a null argument; startWechatLogin touches it early so
     * construction happens before the auth request is sent.
     */
    val wechatApi: WechatLoginHelper by lazy {
        WechatLoginHelper(null)
    }

    /**
     * Written both by showUserInfo from the profile and by receiveResult from event-bus messages,
     * so whichever arrives last wins.
     */
    var wxBound = false
    var loggedIn : Boolean = false

    //wechat binding receiver
    private val wechatBindingReceiver = object : BroadcastReceiver() {
        // Reads the code from the WECHAT_CODE extra and passes it to wechatApi.verifyAuthCode; the
        // extra may be null if the sender omitted it.
        override fun onReceive(context: Context, intent: Intent) {
            val authCode = intent.getStringExtra("WECHAT_CODE")

            // The anonymous callback returns this activity as its context, which ties its result
            // handling to this screen's lifetime.
            wechatApi.verifyAuthCode(object : WechatBindCallback {
                override fun getContext(): Context? = this@SettingActivity

                override fun onError(errMsg: String) {
                    AppUtils.logDebug("onWechatBindStatusGetError msg : $errMsg")
                    ToastUtils.showText(errMsg, Toast.LENGTH_LONG)
                }

                // A non-null or null bindedInfo is treated the same way here: the code is already
                // linked to another account, so the failure is tracked and a toast is shown.
                override fun onSuccess(bindedInfo: JSONObject?) {//已经被其他账号绑定
                    AppUtils.logDebug("onWechatAuthorized")
                    EldarenTracker.sendEvent(
                        "wechat_bound",
                        "wechat_bound_fail",
                        "bound_to_another_account"
                    )
                    ToastUtils.showLong(R.string.eldaren_weixin_linked)
                }

                // When the code matches no account, unbindWechat is called, which shows the
                // progress bar and fetches bind info for the current account key.
                override fun onAccountNotFound() {
                    unbindWechat()
                    AppUtils.logDebug("onWechatNotBinded")
                }
            }, authCode)
        }
    }

    // 第一次抬起开启计时（3000ms），计时结束后点击次数重置
    // 连续点击5次 弹出toast 显示账号信息
    private var clickCount = 0

    /**
     * Each counted touch release within this 3000 ms window adds to clickCount; once the window
     * expires, the runnable resets the count to zero.
     */
    private val clickResetDelay = 3000L
    /**
     * Posted to mHandler on the first counted release and removed either when the limit is reached
     * or in onDestroy.
     */
    private val clickResetRunnable = Runnable {
        clickCount = 0
    }
    private val clickLimit = 5

    /**
     * Sends a WeChat SendAuth request with the userinfo scope and a fixed state string only when
     * WeChat is detected; otherwise it shows an install hint instead.
     */
    fun startWechatLogin() {
        // 提前初始化
        wechatApi
        // 1. 如果有微信 优先跳微信
        var hasWeixin = WechatApiHolder.getWxApi().isWXAppInstalled
        // If the SDK reports WeChat as missing, a package-manager lookup is used as a second check
        // before the app is treated as absent.
        if (!hasWeixin) {
            hasWeixin = PackageUtil.isPackageInstalled(this, "com.tencent.mm")
        }
        if (!hasWeixin) {
            // The cast to Any lets the type check compile; the toast text depends on whether this
            // instance is an EvernotePreferenceActivity.
            if ((this as Any) is EvernotePreferenceActivity) {
                ToastUtils.showWithGravity(R.string.wechat_not_installed_account_preference, Toast.LENGTH_LONG, 0)
            } else {
                ToastUtils.showWithGravity(R.string.wechat_please_install, Toast.LENGTH_LONG, 0)
            }
        }

        // Only reached with hasWeixin true, so there is no path where an install hint is shown and
        // a request is also sent.
        if (hasWeixin) {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_login_obnevio_eldaren"
            WechatApiHolder.getWxApi().sendReq(req)
        }
        // Runs on every path, so any net-loading progress bar left open by a caller is dismissed
        // whether or not a request was sent.
        hideProgress()
    }

    /**
     * Shows the progress bar before the request; SettingRequestCallback receives the bind-info
     * result for this account key.
     */
    fun unbindWechat() {
        val username = account.info().accountKey
        EldarenNetLoadingUtil.showProgressBar(this)
        wechatApi.fetchBindInfo(username, SettingRequestCallback(this))
    }

    /**
     * Dismisses the progress bar shown in onCreate, then fills the phone, email, registration
     * date, nickname and avatar, and stores the WeChat status in wxBound.
     */
    fun showUserInfo(userProfile: UserExtendInfo) {
        EldarenNetLoadingUtil.dismissProgressBar(this)
        // 绑定手机
        var phone =
            if (userProfile.phoneNumber.isNullOrEmpty()) account.info().authTokenText else userProfile.phoneNumber
        // The phone value falls back to account.info().authTokenText when the profile has none; if
        // both are empty, the bind-phone prompt is shown instead.
        findViewById<TextView>(R.id.tv_phone).text = if (phone.isNullOrEmpty()) {
            getString(R.string.mine_bind_phone)
        } else {
            // Only values exactly 11 characters long are masked; any other length is shown
            // unchanged.
            if (phone.length == 11) {
                // The regex keeps the first three and last four word characters and replaces the
                // middle with five asterisks, so "abcdefghijk" becomes "abc*****hijk".
                phone = "(\\w{3})\\w*(\\w{4})".toRegex().replace(phone, "$1*****$2")
            }
            phone
        }
        // 绑定邮箱
        findViewById<TextView>(R.id.tv_email).text = userProfile.email
        // 注册时间
        findViewById<TextView>(R.id.tv_register_time).text = SimpleDateFormat(
            getString(R.string.eldaren_create_date_format),
            Locale.getDefault()
        ).format(userProfile.registerTime)
        // 昵称
        findViewById<TextView>(R.id.tv_nick_name).text = userProfile.nickName
        // 头像
        findViewById<AvatarImageView>(R.id.iv_avatar).loadAvatar(userProfile.avatarUrl ?: "")
        // A later WechatBindingStatusBean from the event bus can overwrite this value through
        // receiveResult.
        wxBound = userProfile.wxStatus
    }

    /**
     * Renders the membership block from membershipViewModel: the level text, an upgrade or premium
     * badge, the expiry row, and the gift notice.
     */
    fun refreshAccountLevel() {
        val isVip = membershipViewModel.isAccountPremium()
        findViewById<AppCompatTextView>(R.id.tv_account_level).setText(
            if (membershipViewModel.isAccountPremium()) {
                R.string.mine_account_pre
            } else {
                R.string.mine_account_free
            }
        )
        // 升级图标按钮 高级账号显示pre样式，基础账号显示“升级”
        findViewById<AppCompatTextView>(R.id.tv_icon_account_level).apply {
            // Premium accounts get the premium text with no icon and 10 dp of horizontal padding
            // only; free accounts get the upgrade text, a leading icon and 3 dp of vertical
            // padding as well.
            visibility = View.VISIBLE
            setText(if (isVip) R.string.setting_account_pre else R.string.upgrade)
            if (isVip) {
                setPadding(UiUtils.dpToPx(10), 0, UiUtils.dpToPx(10), 0)
            } else {
                setPadding(UiUtils.dpToPx(10), UiUtils.dpToPx(3), UiUtils.dpToPx(10), UiUtils.dpToPx(3))
            }
            setCompoundDrawablesWithIntrinsicBounds(
                if (isVip) {
                    null
                } else {
                    ContextCompat.getDrawable(this@SettingActivity, R.drawable.setting_upgrade_icon)
                },
                null, null, null
            )
            // The click listener receives isVip, so the same badge can act differently for premium
            // and free accounts.
            setBackgroundResource(if (isVip) R.drawable.background_level_icon_pre else R.drawable.background_level_icon_basic)
            setOnClickListener(
                VipUpgradeClickListener(
                    this@SettingActivity,
                    isVip
                )
            )
        }
        // 稍微处理下高级账号显示
        findViewById<Group>(R.id.vip_expires_group).visibility =
            if (isVip) View.VISIBLE else View.GONE
        // 是否是馈赠账号，是则显示文案特别说明
        val isGiftAccount = membershipViewModel.isGiftAccount()
        // The gift notice is visible only when the account is both premium and a gift account;
        // every other combination hides it.
        if (!isVip || !isGiftAccount) {
            findViewById<TextView>(R.id.tv_vip_source).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_vip_source).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_vip_source).setText(
                membershipViewModel.getGiftTextRes()
            )
        }
        if (isVip) {
            if (isGiftAccount) {
                findViewById<TextView>(R.id.tv_vip_source).visibility = View.VISIBLE
            }
            findViewById<TextView>(R.id.tv_expires_time).apply {
                val sdf = SimpleDateFormat(
                    getString(R.string.eldaren_expire_date_format),
                    Locale.getDefault()
                )
                // The expiry date is read from the account manager's current account, not from
                // membershipViewModel, and is formatted with a locale-specific pattern resource.
                val expiresTime = sdf.format(ServiceLocator.accountManager().account.info().premiumExpirationTime)
                text = getString(R.string.mine_expire_time, expiresTime)
            }
        }
    }

    /**
     * 小程序 关联账号
     */
    fun openWechatMiniProgram() {
        // Shows a toast and stops early if WeChat is not installed, so sendReq is never called
        // without the app.
        if (!WechatApiHolder.isWxAppInstalled(WechatApiHolder.getWxApi(), this)) {
            ToastUtils.showLong(R.string.wechat_not_installed_account_preference)
            return
        }
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ORIGINAL_ID" // 小程序原始id
        req.path = "pages/wecom-asst/index?scene=202" // 拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
        // Launches the release build of the mini program when Evernote.isBootFlag() is true, and
        // the preview build otherwise.
        req.miniprogramType = if (Evernote.isBootFlag()) WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE else WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW
        WechatApiHolder.getWxApi().sendReq(req)
    }

    /**
     * Passes the nickname currently shown on screen under the "extra_user_name" extra, so the
     * editor opens with that text prefilled.
     */
    fun openEditNickName() {
        val nickname = findViewById<AppCompatTextView>(R.id.tv_nick_name).text.toString()
        editNickNameLauncher.launch(
            AppUtils.createIntent(
                this,
                EditNickNameActivity::class.java,
                Pair("extra_user_name", nickname)
            )
        )
    }

    /**
     * Counts every ACTION_UP or ACTION_CANCEL anywhere in the window. Five within 3000 ms of the
     * first one shows the account summary as a toast; with only four releases in that time, the
     * timer resets the count to zero.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Only the first release in a window posts the reset, so the window is measured
                // from that first release and is not extended by later ones.
                if (clickCount == 0) {
                    mHandler.postDelayed(
                        clickResetRunnable,
                        clickResetDelay
                    )
                }
                // On the fifth release the pending reset is removed and the count is cleared at
                // once, so the next tap starts a new window.
                clickCount++
                if (clickCount == clickLimit) {
                    mHandler.removeCallbacks(clickResetRunnable)
                    clickCount = 0
                    ToastUtils.showText(ServiceLocator.accountManager().account.info().accountSummary(), Toast.LENGTH_LONG)
                }
            }
        }
        // The counting is only observed here; the event always continues to normal dispatch, so
        // taps still reach their views.
        return super.dispatchTouchEvent(ev)
    }

    override fun hideProgress() {
        EldarenNetLoadingUtil.dismissProgressBar(this)
    }

    override fun getContext(): Context = this

    override fun getTitleText(): String {
        return resources.getString(R.string.mine_setting)
    }

    override fun getLayoutId(): Int = R.layout.activity_setting

    /**
     * Handles results from the legacy startActivityForResult path: request 1001 goes to
     * OcrManager, request 2 carries album picks, and any other code goes to super.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK is passed straight to super, before dispatch, and so never
        // reaches OcrManager or the album branch.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            1001 -> OcrManager.getInstance()
                .onActivityResult(this, null, requestCode, data)
            // pick img from album
            2 -> {
                // A null intent, a missing list or an empty list is ignored; only the first picked
                // AlbumFile is used, its path parsed as a Uri and handed to decodeAndUploadAvatar.
                data?.let {
                    val images =
                        data.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")
                    if (images != null && images.size > 0) {
                        val uriImg = images[0]
                        userViewModel.decodeAndUploadAvatar(Uri.parse(uriImg.path))
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Set only when dialog 902 is created, so onDestroy can cancel the sign-out progress dialog if
     * it is still showing.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Registration happens before the initial requests at the end, so observers are already
     * attached when results arrive.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here lets receiveResult get WechatBindingStatusBean events; onDestroy
        // unregisters it.
        EventBus.getInstance().register(this)
        setStatusBarGrayBg()
        // initialize avatar
        findViewById<AvatarImageView>(R.id.iv_avatar).loadAvatar(
            if (CommonUserInfoManager.isLoggedIn()) {
                CommonUserInfoManager.getInstance().avatarUrl
            } else {
                ServiceLocator.accountManager().account.info().avatarUrl
            }
        )
        // show mode setting entry by config
        findViewById<AppCompatTextView>(R.id.tv_mode_setting).apply {
            // The config value is cast to Boolean with a default of false, so the mode-setting row
            // stays hidden unless the config enables it.
            visibility = if (ConfigurationManager.getInstance().getConfig(
                    "mine_need_show_assistant",
                    false
                ) as Boolean
            ) View.VISIBLE else View.GONE
        }

        // register wechat
        WechatApiHolder.getWxApi()
        // 注册广播接收器
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.obnevio.action.ACTION_AFTER_GET_WECHAT_CODE")
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from inside the app; onDestroy
        // must unregister it, or the receiver leaks.
        registerReceiver(
            wechatBindingReceiver,
            intentFilter,
            Context.RECEIVER_NOT_EXPORTED
        )
        // 注册编辑昵称的
        editNickNameLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            SettingNickNameResultCallback(this)
        )
        // An empty listener still makes the container clickable, so taps on it are consumed and do
        // nothing.
        findViewById<ConstraintLayout>(R.id.cl_user_info).setOnClickListener { }
        findViewById<AppCompatTextView>(R.id.tv_login_out).setOnClickListener(
            LogoutClickListener(
                this
            )
        )
        findViewById<AppCompatTextView>(R.id.tv_cancel_account).setOnClickListener(
            VerifyAccountClickListener(
                this
            )
        )
        // 账号绑定
        findViewById<ConstraintLayout>(R.id.tv_account_binding).setOnClickListener(
            AccountBindingClickListener(
                this
            )
        )
        findViewById<AppCompatTextView>(R.id.tv_mode_setting).apply {
            setOnClickListener(
                WechatAssistantClickListener(
                    this@SettingActivity
                )
            )
        }

        findViewById<AppCompatTextView>(R.id.tv_widget_setting).setOnClickListener(
            AppWidgetSettingClickListener(
                this
            )
        )
        findViewById<AppCompatTextView>(R.id.tv_phone).setOnClickListener(
            PhoneNumberClickListener(
                this
            )
        )
        findViewById<AppCompatTextView>(R.id.tv_nick_name).setOnClickListener(
            NickNameClickListener(
                this
            )
        )
        findViewById<AvatarImageView>(R.id.iv_avatar).setOnClickListener(
            SettingAlbumClickListener(
                this
            )
        )
        // collections check
        findViewById<AppCompatTextView>(R.id.tv_collector_setting).setOnClickListener(
            CollectorSettingEntryClickListener(
                this
            )
        )
        findViewById<AppCompatTextView>(R.id.tv_preferences_setting).setOnClickListener(
            PreferencesSettingClickListener(
                this
            )

        )
        //user data
        val onUserInfoError = UserInfoErrorCallback(this)
        // Only a response that reports success, has no error and carries non-null data is
        // rendered; every other case, including a successful but empty one, goes to
        // UserInfoErrorCallback with the whole response.
        userViewModel.getUserExtInfoLiveData().observe(this, Observer<ResponseJson<UserExtendInfo>> { json ->
            if (json.isSuccess() && json.error == null) {
                val info = json.data
                if (info != null) {
                    showUserInfo(info)
                } else {
                    onUserInfoError.invoke(json)
                }
            } else {
                onUserInfoError.invoke(json)
            }
        })

        // Avatar and upload-state changes from userViewModel are handled by separate observers,
        // each given this activity.
        userViewModel.getAvatarBitmap().observe(this, SettingAvatarObserver(this))
        userViewModel.getUploadState().observe(this, SettingStatusObserver(this))

        membershipViewModel.getAccountLiveData().observe(this, MembershipObserver(this))

        mineViewModel.getLoading().observe(this, SettingLoadingObserver(this))
        mineViewModel.getErrorMessage().observe(this, MineToastObserverTwo)
        mineViewModel.hasCollectorLiveData.observe(this, SettingCollectionObserver(this))

        // The bar shown here is dismissed by showUserInfo on success; the two requests below start
        // only after every observer has been attached.
        EldarenNetLoadingUtil.showProgressBar(this)
        userViewModel.getUserExtInfo()
        mineViewModel.getUserStatisticsInfo(this)
    }

    /**
     * Builds the sign-out flow: 901 is the action list, 903 is an optional confirmation, and 902
     * is the progress dialog shown once the LOG_OUT intent has been sent.
     */
    override fun onCreateDialog(id: Int): Dialog? {
        return when (id) {
            // The action list holds a single sign-out entry labelled with the username, plus a
            // separate cancel item.
            901 -> {
                val accountInfo = account.info()
                val actionList = mutableListOf(ActionItem(
                    getString(
                        R.string.mine_login_out_with_name,
                        accountInfo.username
                    ),
                    R.color.collector_login_out_text_color
                ))
                ActionListDialogController.ActionListDialog(
                    this,
                    actionList,
                    ActionItem(getString(R.string.cancel)),
                    5
                ).apply {
                    // Any item click either opens confirmation 903 or sends the LOG_OUT intent,
                    // clears the API cache and shows 902; in both cases 901 is then removed so it
                    // is rebuilt fresh next time.
                    val confirmAction: (View, Dialog, Int) -> Unit = { _, _, _ ->
                        if (account.info().isLogoutConfirmationRequired) {
                            showDialog(903)
                        } else {
                            val intent = Intent().apply {
                                action = "com.obnevio.action.LOG_OUT"
                            }
                            ServiceLocator.accountManager().putAccountInIntent(
                                intent,
                                this@SettingActivity.account
                            )
                            EvernoteService.start(intent)
                            EldarenApiManager.instance.clearCache()
                            showDialog(902)
                        }
                        removeDialog(901)
                    }
                    // Cancel only removes dialog 901, so nothing is sent.
                    val dismissAction: (View, Dialog) -> Unit = { _, _ ->
                        removeDialog(901)
                    }
                    itemClickListener = confirmAction
                    negativeClickListener = dismissAction
                    show()
                }
            }
            902 -> {
                // Kept in the progressDialog field so onDestroy can cancel it; it cannot be
                // dismissed by the back button or by touching outside.
                progressDialog = ProgressDialog(this)
                progressDialog!!.setMessage(getString(R.string.signing_out))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCancelable(false)
                progressDialog!!.setCanceledOnTouchOutside(false)
                progressDialog!!
            }
            903 -> {
                // Confirming sends the same LOG_OUT as the action list does without confirmation.
                KTAlertDialogBuilder(this)
                    .setMessage(getString(R.string.mine_login_out_with_name, account.info().username))
                    .setPositiveButton(R.string.setting_sign_out) { _, _ ->
                        val intent = Intent().apply {
                            action = "com.obnevio.action.LOG_OUT"
                        }
                        ServiceLocator.accountManager().putAccountInIntent(intent, this@SettingActivity.account)
                        EvernoteService.start(intent)
                        EldarenApiManager.instance.clearCache()
                        showDialog(902)
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
            }
            else -> null
        }
    }

    /**
     * Clears the pending click-reset runnable first so it cannot run after the activity is gone,
     * then tears down the dialog, receiver and event bus that were set up earlier.
     */
    override fun onDestroy() {
        mHandler.removeCallbacks(clickResetRunnable)
        try {
            // Any exception thrown while cancelling the dialog is swallowed, so the unregister
            // calls below still run.
            progressDialog?.run {
                cancel()
                progressDialog = null
            }
        } catch (e: Exception) {
            //ignore
        }
        // This must match the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(wechatBindingReceiver)
        EventBus.getInstance().unregister(this)
        super.onDestroy()
    }

    @Keep
    @RxBusSubscribe
    fun receiveResult(result: WechatBindingStatusBean) {
        wxBound = result.wxStatus
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 设置状态栏背景
     */
    override fun setStatusBarGrayBg() {
        // Called from onCreate right after super, so the window colours use eldaren_main_bg before
        // the rows are set up.
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }

}
