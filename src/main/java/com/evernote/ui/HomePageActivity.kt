/*
 * Shows a blog user's public home page: a profile header above a paged list of published notes,
 * for either the signed-in account or another user. The static factories write whom to show into
 * the intent, and onCreate reads it back into userId or encryptedUserId and sets up the list and
 * its scroll paging. Each onResume calls refresh, which clears the paging state and calls
 * loadHomePage. loadHomePage runs one GET on the io scheduler and handles the parsed
 * UserHomePageInfo on the main thread; lastNoteGuid is the paging cursor, and the loading flag
 * stops overlapping requests. Header clicks come in through onProxyClick and go to onClick, which
 * opens other screens or toggles the comment permission held in permission.
 */
package com.evernote.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.evernote.PreferenceHelper
import com.evernote.client.tracker.Tracker
import com.evernote.share.ShareDialogFragment
import com.evernote.share.model.ShareInfo
import com.evernote.util.ActionBarUtils
import com.evernote.util.LocaleUtils
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.internal.Primitives
import com.obnevio.discoveryinxiang.EverHubAccountLogOffActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.discoveryinxiang.ShareUserHomePageActivity
import com.obnevio.discoveryinxiang.model.BlogUser
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.model.UserHomePageInfo
import com.obnevio.discoveryinxiang.ui.adapter.PublicNoteAdapter
import com.obnevio.discoveryinxiang.ui.item.HomePageHeaderHolder
import com.obnevio.discoveryinxiang.util.ImageUtils
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.mine.activity.ChooseBackgroundActivity

import app.util.AppUtils
import app.config.ConfigManager
import display.DisplayUtils as DensityUtils
import network.HttpClient
import app.download.ResponseCallback
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import lifecycle.LifecycleTransformers
import logging.TaggedLogger

import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * 首页
 */
class HomePageActivity : EvernoteActivity(), View.OnClickListener,
    HomePageHeaderHolder.HomeProxyClickListener, ShareDialogFragment.BitmapSupplier {

    // 当前用户信息
    private var blogUser: BlogUser? = null                // 博客用户信息
    /**
     * Starts hidden and fades in as the list scrolls down; getToolbar also returns it.
     */
    private lateinit var toolbar: Toolbar                // 工具条
    /**
     * The spinner is switched on at creation and on each pull, and only the request observer's
     * onError or onComplete switches it off.
     */
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout   // 刷新控件

    /**
     * Stays hidden for visitors. For the owner it shows only while the loaded list is empty.
     */
    private lateinit var publishNoteButton: LinearLayout      // 添加内容按钮
    private lateinit var recyclerView: RecyclerView          // 笔记列表
    private lateinit var layoutManager: LinearLayoutManager   // 笔记列表布局器
    /**
     * Holds the header, the notes and the bottom description; its isBottomDescShown flag, set from
     * hasMoreNote, decides whether scrolling may fetch another page.
     */
    private lateinit var noteAdapter: PublicNoteAdapter       // 列表适配器
    /**
     * A failed request shows it and a successful one hides it; its retry button calls refresh.
     */
    private lateinit var netErrorGroup: Group                 // 网络错误布局

    /**
     * Rebuilt from every response that carries a blogUser, then passed to the share screens and
     * the follow lists.
     */
    private var shareUserInfo: EverHubShareUserInfo? = null   // 首页当前用户信息
    /**
     * Taken from the first response that carries one and kept across refreshes; the share actions
     * do nothing while it is null.
     */
    private var shareInfo: ShareInfo? = null                  // 首页分享信息

    /**
     * Read from the SOURCE extra and added to the tracking event only when it is non-empty.
     */
    private var source: String? = null                        // 页面来源

    // 要查看的用户的 id
    private var userId = -1

    // 要查看的用户的 Encrypt id
    private var encryptedUserId: String? = ""

    // recyclerView 滑动监听回调
    private lateinit var scrollListener: RecyclerView.OnScrollListener

    // 是否允许列表纵向滑动
    private var canScroll = true

    // 查看他人的个人主页，需要保存下visitor的信息
    private var visitorUser: BlogUser? = null

    // 当前用户的权限设置
    private var permission: SetReplyPermissionRequest.Permission? = null

    // 当前加载到的最后一条 Note 的 guid
    // 为空的时候加载第一页
    private var lastNoteGuid: String? = null

    // 正在加载数据标识
    private var loading: Boolean = false

    // 当前首页请求的订阅
    private var homePageDisposable: Disposable? = null

    /**
     * Each factory turns the signed-in account into an owner marker (0 for userId, a sentinel
     * string for encryptedUserId), so isOwnerViewing can tell owner from visitor by comparing
     * fields.
     */
    companion object {
        /**
         * A single logger shared by every instance; loadHomePage and the scroll listener write to
         * it.
         */
        private val logger: TaggedLogger = TaggedLogger.forClass(HomePageActivity::class.java)

        /**
         * Stores the id under visitor_encrypted_user_id. If the id equals the signed-in user's own
         * encrypted id, the sentinel owner_viewing_himself_encrypted_id is stored instead, which
         * makes isOwnerViewing true. If null is passed for another user, onCreate reads null and
         * the request then carries no user parameter.
         */
        @JvmStatic
        fun newIntentByEncryptedId(context: Context, encryptedUserId: String?, source: String?): Intent {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.putExtra("visitor_encrypted_user_id",
                if (TextUtils.equals(
                        encryptedUserId,
                        UserProfileManager.getInstance().encryptedUserId
                    )
                ) "owner_viewing_himself_encrypted_id" else encryptedUserId
            )
            // An empty source adds no extra, so onCreate reads source as null.
            if (!TextUtils.isEmpty(source)) {
                intent.putExtra("SOURCE", source)
            }
            return intent
        }

        /**
         * Same as newIntentForUser with an empty source, so no SOURCE extra is added.
         */
        @JvmStatic
        fun newIntentForUserId(context: Context, userId: Int): Intent {
            return newIntentForUser(context, userId, "")
        }

        /**
         * Stores the id under visitor_user_id, with 0 in place of the current account's own id;
         * isOwnerViewing treats 0 as the owner. Example: with account id 42, passing 42 stores 0
         * and passing 7 stores 7.
         */
        @JvmStatic
        fun newIntentForUser(context: Context, userId: Int, source: String?): Intent {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.putExtra(
                "visitor_user_id",
                if (userId == ServiceLocator.accountManager().account.userId) 0 else userId
            )
            if (!TextUtils.isEmpty(source)) {
                intent.putExtra("SOURCE", source)
            }
            return intent
        }

        /**
         * Passes 0, the owner marker, so the page opens for the signed-in account.
         */
        @JvmStatic
        fun startOwnHomePage(context: Context, source: String?) {
            context.startActivity(newIntentForUser(context, 0, source))
        }

        /**
         * Builds the intent with newIntentByEncryptedId and starts it from the given context.
         */
        @JvmStatic
        fun startByEncryptedId(context: Context, encryptedUserId: String?, source: String?) {
            context.startActivity(newIntentByEncryptedId(context, encryptedUserId, source))
        }
    }

    /**
     * Reads whom to show and sets up the toolbar, the refresh spinner, the list and scroll paging,
     * then logs a show event. The first request is sent from onResume, not from here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_page)

        // Finishes the activity when the config value discovery_homepage_visible is false; the
        // value defaults to false when it is not set.
        if (ConfigManager.getInstance()
                .getConfig("discovery_homepage_visible", false)!! as Boolean == false
        ) {
            finish()
        }
        // 判断传递过来的是id还是encryptedUserId,或者是自己
        if (intent!!.extras!!.containsKey("visitor_user_id")) {
            // visitor_user_id is checked first, and 0 here means the owner. encryptedUserId keeps
            // its initial empty string, so the request sends userId.
            userId = intent.getIntExtra("visitor_user_id", 0)
        } else if (intent!!.extras!!.containsKey("visitor_encrypted_user_id")) {
            // userId stays -1 in this branch, so the request sends encryptedUserId, or no user
            // parameter if it is null or empty.
            encryptedUserId = intent.getStringExtra("visitor_encrypted_user_id")
        } else {
            // With neither extra present, both owner markers are set. Because encryptedUserId is
            // not empty, the request sends the sentinel string as encryptedUserId.
            userId = 0
            encryptedUserId = "owner_viewing_himself_encrypted_id"
        }

        // 页面来源
        source = intent.getStringExtra("SOURCE")

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setColorSchemeResources(
            R.color.pull_to_refresh
        )
        // The spinner starts on so the first load, started from onResume, shows progress.
        swipeRefreshLayout.isRefreshing = true
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull calls refresh, which drops any request in flight and reloads from the
                // first page.
                swipeRefreshLayout.isRefreshing = true
                refresh()
            }
        })

        publishNoteButton = findViewById(R.id.publish_note_btn)

        recyclerView = findViewById(R.id.open_note_rv)
        netErrorGroup = findViewById(R.id.net_error_layout)
        // Hidden until a request fails.
        netErrorGroup.visibility = View.GONE

        // The retry button in the error layout is handled by onClick, which calls refresh.
        findViewById<TextView>(R.id.net_error_btn).setOnClickListener(this)

        // The owner gets a working publish button; for visitors it is hidden for the life of the
        // page.
        if (isOwnerViewing()) { // 查看自己的首页则响应发表笔记点击
            publishNoteButton.setOnClickListener(this)
        } else { // 浏览别人的首页，隐藏发表笔记
            publishNoteButton.visibility = View.GONE
        }

        val drawable = this.resources.getDrawable(R.drawable.ic_back_white)
        toolbar.navigationIcon = drawable

        // 纵向滑动受 canScroll 控制的 LinearLayoutManager
        layoutManager = object : LinearLayoutManager(this) {
            // Vertical scrolling follows the canScroll field at the moment the list asks.
            override fun canScrollVertically(): Boolean {
                return canScroll
            }
        }
        recyclerView.layoutManager = layoutManager
        // The adapter receives the same layout manager. Editing is allowed only for the owner, and
        // header clicks come back through onProxyClick.
        noteAdapter = PublicNoteAdapter(layoutManager)
        recyclerView.adapter = noteAdapter
        noteAdapter.setEditable(isOwnerViewing())
        noteAdapter.setHeaderListener(this)

        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Paging only happens while the adapter shows the bottom description, which onNext
                // sets from hasMoreNote; once there are no more notes, reaching the end does
                // nothing.
                if (!noteAdapter.isBottomDescShown) {
                    return
                }
                val layoutManager = this@HomePageActivity.recyclerView.layoutManager as LinearLayoutManager
                logger.infoWithThrowable(
                    "NoteFeedsFragment ${layoutManager.findLastCompletelyVisibleItemPosition()}  ${noteAdapter.itemCount}",
                    null
                )
                // Fetches the next page when the last item is fully visible as the scroll state
                // changes. With 11 items, position 10 must be completely visible; loadHomePage
                // ignores the call while a load is running.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == noteAdapter.itemCount - 1) {
                    loadHomePage()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Alpha is the scroll offset divided by the action bar height. With a 168 px bar,
                // an 84 px offset gives 0.5 and 168 px gives 1. The toolbar is shown only once the
                // list has moved off the top.
                toolbar.setAlpha(this@HomePageActivity.recyclerView.computeVerticalScrollOffset() * 1.0f / ActionBarUtils.getActionBarHeight(this@HomePageActivity))
                if (this@HomePageActivity.recyclerView.computeVerticalScrollOffset() > 0) {
                    toolbar.visibility = View.VISIBLE
                } else {
                    toolbar.visibility = View.GONE
                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener)

        // Hidden at first; the toolbar only appears after the list scrolls.
        toolbar.setAlpha(1f)
        toolbar.visibility = View.GONE

        // The map carries SOURCE only when a source was given, so the event may have no extras.
        val map = HashMap<String, String>()
        if (!TextUtils.isEmpty(source)) {
            map.put("SOURCE", source!!)
        }
        Tracker.trackEvent(
            "discover",
            "homepage",
            "show_homepage",
            null,
            map
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in onCreate and re-added by each refresh.
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from the first page, the first start included, so changes made in
        // screens opened from here show up on return.
        refresh()
    }

    /**
     * Menu resource for this screen; onOptionsItemSelected handles its share item.
     */
    override fun getOptionMenuResId(): Int {
        return R.menu.home_page_menu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Share consumes the event; other items go to the parent class.
            R.id.share -> {
                showShareDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * The share item opens the dialog. The qr item tracks a click and opens the share-card screen,
     * but only once a response has supplied shareInfo.
     */
    fun handleMenuItem(item: MenuItem) {
        when (item.itemId) {
            R.id.share -> {
                showShareDialog()
            }
            R.id.qr -> {
                shareInfo?.apply {
                    Tracker.trackEvent(
                        "discover",
                        "homepage",
                        "click_share_card",
                        null
                    )
                    // Inside apply the receiver is shareInfo, so the activity is named through
                    // this@HomePageActivity.
                    shareInfo!!.setFromUserHomePage()
                    ShareUserHomePageActivity.launch(this@HomePageActivity, shareInfo!!, shareUserInfo)
                }
            }
        }
    }

    /**
     * 弹出分享 Dialog
     */
    private fun showShareDialog() {
        // The share button click is tracked even while shareInfo is still null and no dialog
        // follows.
        ShareTracker.trackShareButton("homepage")
        shareInfo?.apply {
            // 首页打开的让微信显示小程序卡片
            enableDisplayMiniAppOnWxMsg()
            shareInfo!!.setFromUserHomePage()
            // The activity goes first and also implements BitmapSupplier, whose getBitmap2 below
            // returns the captured header. The int array lists three dialog view ids, and the
            // string resource is the dialog title.
            ShareDialogFragment.newInstance(
                this@HomePageActivity,
                shareInfo,
                shareUserInfo,
                intArrayOf(R.id.share_to_homepage_layout,
                    R.id.dialog_share_report,
                    R.id.dialog_share_stop),
                R.string.homepage_share_to,
                true, ""
            )
        }
    }

    /**
     * 获取首页的 Bitmap
     */
    override fun getBitmap2(): Bitmap? {
        // Delegates to captureHeaderBitmap, which openFollowList also uses.
        return captureHeaderBitmap()
    }

    /**
     * 截取列表中第一个类型为 1 的条目，找不到时截取第一项
     */
    private fun captureHeaderBitmap(): Bitmap? {
        // Returns null while the adapter holds no notes, so an empty page gives no image.
        if (noteAdapter == null || noteAdapter.isNotesEmpty) {
            return null
        }
        // Picks the first position whose view type is 1, or position 0 if none has it; for
        // example, types [0, 1, 2] give index 1.
        var headerIndex = 0
        for (i in 0 until noteAdapter.itemCount) {
            if (noteAdapter.getItemViewType(i) == 1) {
                headerIndex = i
                break
            }
        }
        // Captures only that one item from the RecyclerView.
        val bitmap = ImageUtils.ViewCapturer.captureItemRange(recyclerView, headerIndex, headerIndex, false)
        if (bitmap != null) {
            // Trims 15 dp off the bottom. At density 3 that is 45 px, so a 900 px tall capture
            // becomes 855 px.
            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height - DensityUtils.dpToPx(this, 15)
            )
        }
        return null
    }

    /**
     * 获取toolbar
     */
    override fun getToolbar(): Toolbar? {
        // Exposes the toolbar set up in onCreate.
        return toolbar
    }

    private fun loadHomePage() {
        // Stops overlapping loads: the flag is set here and cleared only in onError, onComplete,
        // or by refresh before it starts a new load.
        if (loading) {
            return
        }
        loading = true
        val dataObservable =
            ObservableCreate(ObservableOnSubscribe<UserHomePageInfo> { emitter ->
                val serverUrl = androidx.appcompat.app.GeneralUtils.serviceUrl()
                logger.infoWithThrowable("serverUrl is $serverUrl", null)
                // 获取当前用户的 cookie
                val authToken: String = try {
                    ServiceLocator.accountManager().account.info().authToken
                } catch (e: Exception) {
                    logger.errorWithThrowable("Got Exception in doPost while building request", e)
                    ""
                }

                val httpRequest = HttpClient.getInstance().get()
                httpRequest.url(
                    "$serverUrl/third/discovery/client/restful/public/blog-user/homepage"
                )

                httpRequest.addHeader("with-clipper", "true")
                httpRequest.addHeader("Cookie", "auth=$authToken")
                // Each page asks for 10 notes.
                httpRequest.addParam("notePageSize", 10.toString())

                // encryptedUserId comes first. userId is sent only when the encrypted id is empty
                // or null and userId is not -1; if both are unset, no user parameter is sent.
                if (!TextUtils.isEmpty(encryptedUserId)) {
                    httpRequest.addParam("encryptedUserId", encryptedUserId)
                } else if (userId != -1) {
                    httpRequest.addParam("userId", userId.toString())
                }

                // lastNoteGuid is the cursor: empty for the first page, otherwise the guid of the
                // last note received.
                if (!TextUtils.isEmpty(lastNoteGuid)) {
                    httpRequest.addParam("lastNoteGuid", lastNoteGuid)
                }

                httpRequest.execute(object : ResponseCallback() {
                    // On failure the error layout appears, the header is hidden, and the adapter
                    // gets the cached profile of the signed-in user with the current permission.
                    // The stream then completes with no value, so onNext does not run and
                    // onComplete clears loading and the spinner.
                    override fun onFailure(responseCode: Int, response: String?) {
                        logger.infoWithThrowable("user_homepage_info 请求异常：$response", null)

                        netErrorGroup.visibility = View.VISIBLE
                        publishNoteButton.visibility = View.GONE
                        noteAdapter.setHeaderHidden(true)
                        noteAdapter.setBlogUser(
                            BlogUser.convertFromCommonUserInfo(
                                UserProfileManager.getInstance().userInfo
                            ),
                            permission
                        )
                        emitter.onComplete()
                    }

                    // On success the body is parsed with Gson into UserHomePageInfo and emitted
                    // once before the stream completes.
                    override fun onSuccess(responseCode: Int, response: String?) {
                        logger.infoWithThrowable("user_homepage_info 请求结束：$response", null)
                        netErrorGroup.visibility = View.GONE
                        noteAdapter.setHeaderHidden(false)
                        val userHomePageInfo = Gson().fromJson(response, UserHomePageInfo::class.java)
                        emitter.onNext(
                            Primitives.wrap(
                                UserHomePageInfo::class.java
                            ).cast(userHomePageInfo)
                        )
                        emitter.onComplete()
                    }
                })
            })
        // The stream is bound to the activity lifecycle and fails with a timeout error if the
        // callback has not finished within 60000 ms. It runs the request on the io scheduler and
        // delivers results on the main thread.
        RxJavaPlugins.onAssembly(dataObservable).compose(LifecycleTransformers.bindLifecycle(this)).timeout(60000L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : Observer<Any?> {

                override fun onSubscribe(d: Disposable) {
                    // Kept so that refresh can dispose of it before starting over.
                    homePageDisposable = d
                }

                override fun onNext(data: Any) {
                    // Every UI update for a page happens here, on the main thread. A null value is
                    // logged and skipped.
                    val userHomePageInfo = data as UserHomePageInfo?
                    if (userHomePageInfo == null) {
                        logger.infoWithThrowable(
                            "user_homepage_info onNext ：userHomePageInfo is null",
                            null
                        )
                        return
                    }
                    logger.infoWithThrowable(
                        "user_homepage_info onNext ：${userHomePageInfo.toString()}",
                        null
                    )

                    // A USER_INACTIVE common code replaces this page with the log-off screen and
                    // stops handling the response.
                    if (userHomePageInfo.commonResponse != null) {
                        val commonCode = userHomePageInfo.commonResponse!!.commonCode
                        if (commonCode != null && TextUtils.equals(
                                commonCode,
                                "USER_INACTIVE"
                            )
                        ) {
                            startActivity(
                                AppUtils.createIntent(
                                    this@HomePageActivity,
                                    EverHubAccountLogOffActivity::class.java,
                                    emptyArray()
                                )
                            )
                            this@HomePageActivity.finish()

                            logger.infoWithThrowable(
                                "user_homepage_info onNext ：USER_INACTIVE ",
                                null
                            )
                            return
                        }
                    }
                    // hasMoreNote controls the bottom description, which the scroll listener needs
                    // before it will fetch another page.
                    noteAdapter.setBottomDescShown(userHomePageInfo.hasMoreNote)

                    if (userHomePageInfo.blogUser != null) {
                        // The adapter gets the user and permission for owner and visitor alike;
                        // only the owner's copies are kept in fields.
                        noteAdapter.setBlogUser(userHomePageInfo.blogUser, userHomePageInfo.permission)

                        if (isOwnerViewing()) {
                            blogUser = userHomePageInfo.blogUser
                            // Owner only: permission and blogUser feed the comment switch and
                            // background clicks. The profile is cached, and the published and
                            // saved counts are written to default preferences.
                            permission = userHomePageInfo.permission
                            // 缓存当前用户信息
                            UserProfileManager.getInstance().saveUserInfo(userHomePageInfo.blogUser)
                            // 缓存当前用户发布笔记的数量
                            PreferenceHelper.getDefaultPreferences().edit()
                                .putLong("pref_key_published_note_counts", userHomePageInfo.blogUser.publishCounter.toLong())
                                .apply()
                            // 缓存当前用户收藏笔记的数量
                            PreferenceHelper.getDefaultPreferences().edit()
                                .putLong("pref_key_saved_note_counts", userHomePageInfo.blogUser.savedCounter.toLong())
                                .apply()
                        } else {
                            // openFollowList reads visitorUser for visitors; until this is set,
                            // follow-list clicks do nothing.
                            visitorUser = userHomePageInfo.blogUser
                        }
                    }

                    // An empty cursor means this is the first page, so the list is replaced;
                    // otherwise the notes are appended.
                    if (TextUtils.isEmpty(lastNoteGuid)) {
                        noteAdapter.setNotes(userHomePageInfo.blogNote)
                    } else {
                        noteAdapter.appendNotes(userHomePageInfo.blogNote)
                    }

                    if (userHomePageInfo.blogNote != null && userHomePageInfo.blogNote.size != 0) {
                        // Moves the cursor to the last note's guid. A null or empty note list
                        // leaves the cursor as it was.
                        lastNoteGuid = userHomePageInfo.blogNote[userHomePageInfo.blogNote.size - 1].noteGuid
                    }

                    if (noteAdapter.isNotesEmpty) {
                        // The publish button appears only for the owner, and only when the list is
                        // empty.
                        publishNoteButton.visibility = if (isOwnerViewing()) View.VISIBLE else View.GONE
                    } else {
                        publishNoteButton.visibility = View.GONE
                        noteAdapter.notifyDataSetChanged()
                    }

                    if (shareInfo == null) {
                        // shareInfo is taken only once; later responses, including those after a
                        // refresh, do not replace it.
                        shareInfo = userHomePageInfo.shareInfo
                    }

                    // The third count is saved plus liked, so 3 saved and 5 liked give 8; the
                    // followed and following counters fill the first two.
                    if (userHomePageInfo.blogUser != null) shareUserInfo = EverHubShareUserInfo(
                        userHomePageInfo.blogUser,
                        userHomePageInfo.blogUser.getFollowedCounter(),
                        userHomePageInfo.blogUser.getFollowingCounter(),
                        userHomePageInfo.blogUser.savedCounter + userHomePageInfo.blogUser.getLikedCounterCounter(),
                        userHomePageInfo.blogUser.publishCounter
                    )
                }

                override fun onError(e: Throwable) {
                    logger.infoWithThrowable(
                        "user_homepage_info 请求结束 onError ：" + e.message,
                        null
                    )
                    // Timeouts and other stream errors end here. Clearing loading and the spinner
                    // lets a later scroll or refresh load again.
                    loading = false
                    swipeRefreshLayout.isRefreshing = false
                }

                override fun onComplete() {
                    // The normal end after a success or after the failure callback.
                    loading = false
                    swipeRefreshLayout.isRefreshing = false
                }
            })
    }

    // 加载首页，重置各种参数
    private fun refresh() {
        // Removing and then adding keeps exactly one copy of the scroll listener registered.
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.addOnScrollListener(scrollListener)
        // The empty cursor makes the next response replace the list rather than append to it.
        lastNoteGuid = ""
        // A request still in flight is dropped so its page cannot be taken as the first page.
        homePageDisposable?.dispose()
        // Cleared after disposing, because a disposed stream never reaches onComplete; otherwise
        // loadHomePage would return at once.
        loading = false
        // The list is emptied before reloading, so an old page is not shown while the new one
        // loads.
        noteAdapter.clearNotes()
        loadHomePage()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Handles clicks from this activity's views and from the header through onProxyClick; an id
     * with no branch throws IllegalStateException.
     */
    override fun onClick(v: View) {
        when (v.id) {
            // 权益标识点击，跳转开通权益
            R.id.account_level -> {
                Tracker.trackEvent(
                    "discover",
                    "homepage",
                    "click_members",
                    null
                )
                val premiumIntent = AppUtils.createTierCarouselIntent(
                    account,
                    this, null, "perm_EverHub_homepage"
                )
                // Request code 111 is matched in onActivityResult to log that the tier screen was
                // dismissed.
                startActivityForResult(premiumIntent, 111)

                Tracker.trackEvent(
                    "discover",
                    "saw_tierselection",
                    "perm_EverHub_homepage",
                    null
                )
            }
            // 背景点击，跳转更改背景
            R.id.background, R.id.scrollable_toolbar -> if (blogUser != null) {
                // blogUser is set only on the owner's page, so for visitors this click does
                // nothing.
                Tracker.trackEvent(
                    "discover",
                    "homepage",
                    "click_background",
                    null
                )

                // Writes false under a key built from the account's user id, such as
                // 42_change_background, then opens the background chooser with the current
                // background URL.
                PreferenceHelper.writeBoolean(
                    "${account.userId}_change_background",
                    false
                )
                val bgUrl = blogUser!!.backgroundImageUrl
                val intent = Intent(this, ChooseBackgroundActivity::class.java)
                intent.putExtra("key_bg_url", bgUrl)
                startActivity(intent)
            }
            // 更换主页背景按钮点击，
            R.id.change_background -> {
                if (blogUser != null) {
                    // Hides the change-background button before opening the chooser, and writes
                    // the same preference key as the background click.
                    v.visibility = View.GONE
                    Tracker.trackEvent(
                        "discover",
                        "homepage",
                        "click_background",
                        null
                    )
                    PreferenceHelper.writeBoolean(
                        "${account.userId}_change_background",
                        false
                    )
                    val bgUrl = blogUser!!.backgroundImageUrl
                    val intent = Intent(this, ChooseBackgroundActivity::class.java)
                    intent.putExtra("key_bg_url", bgUrl)
                    startActivity(intent)
                }
            }
            R.id.net_error_btn -> {
                // Retry reloads from the first page and hides the error layout once a request
                // succeeds.
                refresh()
            }
            // 发表笔记点击，跳转主页面
            R.id.publish_note_btn -> {
                Tracker.trackEvent(
                    "discover",
                    "home_page",
                    "click_release_notes",
                    null
                )
                // Opens the main screen with CLEAR_TOP and the given fragment and filter extras,
                // then finishes this page.
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("FRAGMENT_ID", 2100)
                intent.setClass(this, EldarenMainActivity::class.java)
                intent.putExtra("FILTER_BY", 8)
                startActivity(intent)
                finish()
            }
            // 评论开关点击，切换评论权限
            R.id.comment_switch -> {
                // If reading the token throws, an empty token is sent.
                var authToken = ""
                try {
                    authToken = ServiceLocator.accountManager().account.info().authToken
                } catch (e: Exception) {
                    // 取不到时使用空 token
                }
                val permissionBody = SetReplyPermissionRequest()
                permissionBody.permission.targetType = SetReplyPermissionRequest.TargetType.BLOG_USER.toString()
                // Requires blogUser and permission to be set; onNext sets both only for the owner,
                // after a successful load.
                permissionBody.permission!!.targetId = blogUser!!.encryptedUserId

                // Asks for the opposite of the current level: READ_AND_WRITE becomes NO_ACCESS,
                // and any other value becomes READ_AND_WRITE.
                if (TextUtils.equals(
                        permission!!.permissionLevel,
                        SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                    )
                ) {
                    permissionBody.permission!!.permissionLevel =
                        SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString()
                } else {
                    permissionBody.permission!!.permissionLevel =
                        SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                }

                val httpRequest = text2.AppUtils.newRequestBuilder(
                    "auth",
                    authToken
                )

                val body = Gson().toJson(
                    permissionBody,
                    SetReplyPermissionRequest::class.java
                )
                httpRequest.setBody(body)
                httpRequest.json(true)

                // The URL is built from the account's service URL, whereas loadHomePage uses
                // GeneralUtils.serviceUrl().
                httpRequest.url(
                    "${ServiceLocator.accountManager().account.info().serviceUrl}/third/discovery/client/restful/public/blog-reply/permission"
                )

                httpRequest.execute(object : ResponseCallback() {
                    // The local permission changes only after the server accepts, using the same
                    // flip rule as the request. The adapter gets a null user with the new
                    // permission, and the switch image is chosen from the new state and
                    // LocaleUtils.isChinese.
                    override fun onSuccess(responseCode: Int, response: String?) {
                        val currentSelected = TextUtils.equals(
                            permission!!.permissionLevel,
                            SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                        )

                        permission!!.permissionLevel = if (currentSelected) {
                            SetReplyPermissionRequest.PermissionLevel.NO_ACCESS.toString()
                        } else {
                            SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                        }
                        noteAdapter.setBlogUser(null, permission)
                        val commentSwitch = findViewById<ImageView>(R.id.comment_switch)
                        // A true currentSelected means comments were enabled and are now disabled.
                        if (currentSelected) {
                            val resourceId = if (LocaleUtils.isChinese()) {
                                R.drawable.everhub_comment_disable
                            } else {
                                R.drawable.everhub_comment_disable_eng
                            }
                            commentSwitch.setImageResource(resourceId)
                        } else {
                            val resourceId = if (LocaleUtils.isChinese()) {
                                R.drawable.everhub_comment_enable
                            } else {
                                R.drawable.everhub_comment_enable_eng
                            }
                            commentSwitch.setImageResource(resourceId)
                        }
                    }

                    // On failure nothing local changes, so the switch keeps its previous state.
                    override fun onFailure(responseCode: Int, response: String?) {

                    }
                })
            }
            // 粉丝数量点击，跳转粉丝列表
            R.id.tv_fans_num, R.id.tv_fans_title -> {
                // Fans list: type 1 for the owner, type 2 for a visitor.
                val type = if (!isOwnerViewing()) {
                    2
                } else {
                    1
                }
                openFollowList(type)
            }
            // 关注数量点击，跳转关注列表
            R.id.tv_focus_num, R.id.tv_focus_title -> {
                // Following list: type 3 for the owner, type 4 for a visitor.
                val type = if (isOwnerViewing()) {
                    3
                } else {
                    4
                }
                openFollowList(type)
            }
            // 点击用户头像，跳转个人资料页
            R.id.user_img -> {
                // Opens the profile screen with the current account put into the intent.
                Tracker.trackEvent(
                    "discover", "homepage",
                    "avatar_click_edit", null
                )
                val intent = Intent()
                intent.setClass(this, NewProfileActivity::class.java)
                ServiceLocator.accountManager().putAccountInIntent(intent, account)
                startActivity(intent)
            }
            else -> throw IllegalStateException("Unexpected value: ${v.id}")
        }
    }

    override fun onProxyClick(v: View) {
        // Header holder clicks go through the same dispatcher as this activity's own views.
        onClick(v)
    }

    /**
     * 判断当前是否在查看自己的主页
     */
    private fun isOwnerViewing(): Boolean {
        // Counts as the owner when either marker set by the factories, or by the no-extras branch
        // of onCreate, is present.
        return userId == 0 ||
                TextUtils.equals(encryptedUserId, "owner_viewing_himself_encrypted_id")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Matches the request code used when the tier screen is opened from the account level
            // click.
            111 ->
                Tracker.trackEvent(
                    "discover",
                    "dismissed_tierselection",
                    "perm_EverHub_homepage",
                    null
                )
        }
    }

    // 打开关注或者粉丝列表
    private fun openFollowList(type: Int) {
        if (isOwnerViewing()) {
            // For the owner with a followed count of 0, the header image is attached to shareInfo
            // first, so shareInfo must already be loaded in that case.
            if (shareUserInfo?.followedCount == 0) {
                shareInfo!!.setBmp(captureHeaderBitmap())
            }
            EverHubFollowActivity.Companion.startForOwner(this, type, shareInfo, shareUserInfo)
        } else {
            // For a visitor, nothing opens until a response has set visitorUser; its id and
            // encrypted id are passed on.
            visitorUser?.let {
                EverHubFollowActivity.Companion.startForVisitor(
                    this,
                    type,
                    it.userId.toString(),
                    it.encryptedUserId
                )
            }
        }
    }
}
