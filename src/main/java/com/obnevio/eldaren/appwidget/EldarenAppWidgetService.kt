/*
 * Keeps the app's home-screen widgets up to date from a background job queue. Callers post an
 * action through the companion's enqueue helpers, and onHandleWork routes each action to a fetch,
 * a UI builder or a preference reset. Fetches for the read-reminder, collection-review and
 * highlight widgets block the work thread until their coroutine finishes; that coroutine runs on
 * the same thread, and only the repository call moves to the IO dispatcher. Results become
 * RemoteViews pushed through one shared AppWidgetManager. Failures, empty data and logout fall
 * back to a shared empty layout. The highlight request time is kept in preferences, so a second
 * refresh on the same day takes its comment from EldarenStore instead of the network.
 */
package com.obnevio.eldaren.appwidget

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.media.session.SessionUtils
import android.text.format.DateUtils
import android.view.View
import android.widget.RemoteViews
import eldaren.model.WidgetSettingBean
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.evernote.android.room.EldarenDatabase
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.util.ServiceLocator
import com.evernote.util.StringUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.eldaren.popup.WidgetSettingChooseOption
import com.obnevio.eldaren.repository.AppWidgetRepository
import com.obnevio.eldaren.repository.network.body.GetReviewCollectionListRequest
import com.obnevio.eldaren.repository.network.body.GetReviewCommentListRequest
import com.obnevio.eldaren.repository.network.body.GetUnReadCollectionListRequest
import com.obnevio.eldaren.util.EldarenStore
import com.obnevio.utils.PrefUtil
import app.util.AppUtils
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Random
import kotlin.coroutines.ContinuationInterceptor

/**
 * The instance holds the repository and the coroutine scope. The companion holds the context and
 * widget manager, so the static enqueue helpers can check which widgets are placed without a
 * service instance.
 */
class EldarenAppWidgetService : EvernoteJobIntentService() {

    /**
     * Created on the first fetch only; actions that never reach the network never build it.
     */
    private val repository by lazy { AppWidgetRepository() }

    /**
     * Exceptions from launched fetches end here and are only logged. Because the scope uses a
     * SupervisorJob, one failed fetch does not cancel the scope for later intents.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        AppUtils.logDebug("EldarenAppWidgetService_ exceptionHandler: " + exception)
    }

    private val scope by lazy {
        // Main is only the default dispatcher here; runWidgetFetch overrides it, so fetch code
        // never runs on the main thread through this scope.
        CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)
    }

    override fun onDestroy() {
        // Cancelling stops any fetch still suspended, for example one waiting on the IO repository
        // call. The scope belongs to this instance, so a later service instance builds a fresh
        // one.
        scope.cancel()
        super.onDestroy()
    }

    /** Runs the fetch in the scope on this work thread and returns once it has finished. */
    private fun runWidgetFetch(fetch: suspend CoroutineScope.() -> Unit) = runBlocking {
        // Passing runBlocking's own interceptor replaces Dispatchers.Main, so the block runs on
        // the blocked work thread's event loop. The job is a child of the scope's SupervisorJob,
        // not of runBlocking, so a thrown exception goes to exceptionHandler, and join still
        // returns normally instead of rethrowing into onHandleWork.
        scope.launch(coroutineContext[ContinuationInterceptor]!!, block = fetch).join()
    }

    /**
     * Null and unknown actions do nothing. Only the three RUN_LOGIN actions wait on network work;
     * the rest reset a preference, redraw widgets directly or enqueue further intents.
     */
    override fun onHandleWork(intent: Intent) {
        if (intent.action != null) {
            when (intent.action) {
                "ACTION_WIDGET_LOGOUT" -> {
                    // A request time of 0 is not today for DateUtils.isToday. The next highlight
                    // refresh therefore requests again instead of reading the store.
                    PrefUtil.putLong(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_REQUEST_TIME", 0L)
                    if (hasReadReminderWidget()) {
                        // A null id makes showEmptyWidget update every instance of the given
                        // provider at once with the mid-size icon; the log-out text appears when
                        // the session check reports logged out.
                        showEmptyWidget(ReadReminderAppWidgetProvider::class.java, null)
                    }
                    if (hasCollectionReviewWidget()) {
                        showEmptyWidget(CollectionReviewAppWidgetProvider::class.java, null)
                    }
                    if (hasHighLightBigWidget()) {
                        showEmptyWidget(HighLightBigReviewAppWidgetProvider::class.java, null)
                    }
                    if (hasHighLightMidWidget()) {
                        showEmptyWidget(HighLightMidReviewAppWidgetProvider::class.java, null)
                    }
                    if (hasHighLightSmallWidget()) {
                        showEmptyWidget(HighLightSmallReviewAppWidgetProvider::class.java, null)
                    }
                }
                "ACTION_SYSTEM_NOTIFY_REMOVE_WIDGET" -> {
                    // Only the timestamp is reset; no widget is redrawn here.
                    PrefUtil.putLong(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_REQUEST_TIME", 0L)
                }
                "ACTION_READ_REMINDER_WIDGET_RUN_LOGIN" -> {
                    // onHandleWork waits for the fetch to finish. The coroutine runs on this work
                    // thread, and only the repository call is moved to IO.
                    runWidgetFetch {
                        // A missing extra means false, so the list is not told its data changed.
                        val isNeedRefreshSmallWidget = intent.getBooleanExtra("EXTRA_READ_REMINDER_IS_NEED_REFRESH", false)
                        getReadReminderData(isNeedRefreshSmallWidget)
                    }
                }
                "ACTION_COLLECTION_REVIEW_WIDGET_RUN_LOGIN" -> {
                    runWidgetFetch { getCollectionReviewData() }
                }
                "ACTION_HIGH_LIGHT_WIDGET_RUN_LOGIN" -> {
                    runWidgetFetch { getHighLightReviewDataUI() }
                }
                "ACTION_QUICKLY_COLLECT_RUN" -> {
                    // Runs straight away on this thread; it makes no network call and does no
                    // login check.
                    showQuicklyCollectUI()
                }
                "ACTION_WIDGET_LOGIN" -> {
                    // Each helper checks again that its widget exists and whether the user is
                    // logged in. It may therefore enqueue the logout action instead of a fetch.
                    // Passing false leaves the read-reminder list's data-changed notification off.
                    if (hasReadReminderWidget()) {
                        enqueueReadReminder(false)
                    }
                    if (hasCollectionReviewWidget()) {
                        enqueueCollectionReviewLogin()
                    }
                    // A single highlight action serves all three sizes; the fetch collects their
                    // ids itself.
                    if (hasHighLightBigWidget() || hasHighLightMidWidget() || hasHighLightSmallWidget()) {
                        enqueueHighLightLogin()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Fetches unread collections, stores them in Pref.READ_REMINDER_DATA, and rebuilds every
     * read-reminder widget around a remote list adapter. A failed response, a null list or an
     * empty list shows the empty layout on all instances instead.
     */
    private suspend fun getReadReminderData(isNeedRefresh: Boolean) {
        val widgetComponent = ComponentName(applicationContext.packageName, ReadReminderAppWidgetProvider::class.java.name)
        // Ids are read before the network call; instances added while it runs are not updated in
        // this pass.
        val widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent)

        val bodyGetUnReadCollection = GetUnReadCollectionListRequest(0, 2)
        val response = withContext(Dispatchers.IO) {
            repository.getUnReadCollectionList(bodyGetUnReadCollection)
        }

        if (!response.isSuccess()) {
            showEmptyWidget(ReadReminderAppWidgetProvider::class.java, null)
            AppUtils.logDebug("EldarenAppWidgetService_ getReadReminderData response error")
            return
        }
        val readCollectionList = response.data?.items
        // One RemoteViews object is filled in and pushed for every widget id.
        val views = RemoteViews(appContext.packageName, R.layout.layout_widget_read_reminder)
        if (readCollectionList == null) {
            AppUtils.logDebug("EldarenAppWidgetService_ getReadReminderData readCollectionList is null !!!")
            showEmptyWidget(ReadReminderAppWidgetProvider::class.java, null)
            return
        } else {
            if (readCollectionList.isEmpty()) {
                // An empty list is stored as an empty string rather than JSON. A failed response
                // or a null list returns earlier, which leaves the previous stored value in place.
                Pref.READ_REMINDER_DATA.set("")
            } else {
                Pref.READ_REMINDER_DATA.set(EldarenDatabase.gson.toJson(readCollectionList))
            }
            if (readCollectionList.isEmpty()) {
                AppUtils.logDebug("EldarenAppWidgetService_ getReadReminderData readCollectionList is Empty !!!")
                showEmptyWidget(ReadReminderAppWidgetProvider::class.java, null)
            } else {
                AppUtils.logDebug("EldarenAppWidgetService_ getReadReminderData readCollectionList size is = ${readCollectionList.size}")
                if (widgetIds != null && widgetIds.isNotEmpty()) {
                    for (appWidgetId in widgetIds) {
                        AppUtils.logDebug("EldarenAppWidgetService_ updateReadReminderWidget")
                        // The list is not passed to showReadReminderNormalUI; only the preference
                        // written above holds it.
                        showReadReminderNormalUI(appContext, views, appWidgetId, isNeedRefresh)
                    }
                } else {
                    AppUtils.logDebug("EldarenAppWidgetService_ getReadReminderData widgetIds is null")
                }
            }
        }
    }

    /**
     * Builds a time window from the saved widget setting, requests matching collections and hands
     * the list, as JSON, to each collection-review widget's list adapter. A failed response, a
     * null list or an empty list shows the empty layout on every instance.
     */
    private suspend fun getCollectionReviewData() {
        val widgetComponent = ComponentName(applicationContext.packageName, CollectionReviewAppWidgetProvider::class.java.name)
        val widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent)

        val widgetSettingJson = Pref.WIDGET_SETTING_DATA.value()
        // A missing or empty setting string falls back to WidgetSettingBean's defaults instead of
        // being parsed.
        val setting = if (widgetSettingJson.isNullOrEmpty()) {
            WidgetSettingBean()
        } else {
            EldarenDatabase.gson.fromJson(widgetSettingJson, WidgetSettingBean::class.java)
        }
        // For WEEK, start = now − 604,800,000 ms. Any choice other than ALL or WEEK uses 28 days,
        // now − 2,419,200,000 ms. The L on the last factor matters: 2,419,200,000 is above
        // Int.MAX_VALUE (2,147,483,647), so plain Int math would overflow.
        val collectionTimeStart: Long = when (setting.collectionReviewTime) {
            WidgetSettingChooseOption.COLLECTION_ALL -> 0L
            WidgetSettingChooseOption.COLLECTION_WEEK -> System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L
            else -> System.currentTimeMillis() - 28 * 24 * 60 * 60 * 1000L
        }
        // ALL sends both start and end as 0; every other choice ends the window at the current
        // time.
        val collectionTimeEnd: Long = if (setting.collectionReviewTime == WidgetSettingChooseOption.COLLECTION_ALL) 0L else System.currentTimeMillis()

        val body = GetReviewCollectionListRequest(4, collectionTimeStart, collectionTimeEnd)
        AppUtils.logDebug("EldarenAppWidgetService_ getCollectionReviewData body is $body")
        val response = withContext(Dispatchers.IO) {
            repository.getCollectionReviewList(body)
        }
        if (!response.isSuccess()) {
            AppUtils.logDebug("EldarenAppWidgetService_ getCollectionReviewData response error")
            showEmptyWidget(CollectionReviewAppWidgetProvider::class.java, null)
            return
        }

        // Unlike the read-reminder path, nothing is saved to preferences; the list travels on each
        // widget's adapter intent.
        val collectionReviewList = response.data?.items
        val views = RemoteViews(appContext.packageName, R.layout.layout_widget_collectoin_review)
        if (collectionReviewList == null) {
            AppUtils.logDebug("EldarenAppWidgetService_ getCollectionReviewData collectionReviewList is null !!!")
            showEmptyWidget(CollectionReviewAppWidgetProvider::class.java, null)
            return
        } else {
            if (collectionReviewList.isEmpty()) {
                AppUtils.logDebug("EldarenAppWidgetService_ getCollectionReviewData collectionReviewList is Empty !!!")
                showEmptyWidget(CollectionReviewAppWidgetProvider::class.java, null)
            } else {
                AppUtils.logDebug("EldarenAppWidgetService_ getCollectionReviewData collectionReviewList size is = ${collectionReviewList.size}")
                if (widgetIds != null && widgetIds.isNotEmpty()) {
                    for (appWidgetId in widgetIds) {
                        AppUtils.logDebug("EldarenAppWidgetService_ updateCollectionReviewWidget")
                        showCollectionReviewNormalUI(appContext, views, appWidgetId, collectionReviewList)
                    }
                } else {
                    AppUtils.logDebug("EldarenAppWidgetService_ getCollectionReviewData widgetIds is null")
                }
            }
        }
    }

    /**
     * Gathers the ids of all placed highlight widgets, whatever their size. On the same day as the
     * last successful request it shows EldarenStore's next comment. Otherwise it requests comments
     * for the configured window and count, stores them with the time and position 0, and shows the
     * first.
     */
    private suspend fun getHighLightReviewDataUI() {
        // All sizes share one list. Each id later picks its layout by asking which provider owns
        // it.
        val widgetIds = arrayListOf<Int>()
        if (hasHighLightBigWidget()) {
            AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDa isHighLightBigWidgetBigExist ")
            val widgetComponent = ComponentName(applicationContext.packageName, HighLightBigReviewAppWidgetProvider::class.java.name)
            val widgetBigIds = appWidgetManager.getAppWidgetIds(widgetComponent)
            widgetBigIds.forEach {
                AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDa isHighLightBigWidgetBigExist id $it ")
                widgetIds.add(it)
            }
        }
        if (hasHighLightMidWidget()) {
            AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDa isHighLightMidWidgetBigExist ")
            val widgetComponent = ComponentName(applicationContext.packageName, HighLightMidReviewAppWidgetProvider::class.java.name)
            val widgetMidIds = appWidgetManager.getAppWidgetIds(widgetComponent)
            widgetMidIds.forEach {
                AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDa isHighLightMidWidgetBigExist id $it ")
                widgetIds.add(it)
            }
        }
        if (hasHighLightSmallWidget()) {
            AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDa isHighLightSmallWidgetBigExist ")
            val widgetComponent = ComponentName(applicationContext.packageName, HighLightSmallReviewAppWidgetProvider::class.java.name)
            val widgetSmallIds = appWidgetManager.getAppWidgetIds(widgetComponent)
            widgetSmallIds.forEach {
                AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDa isHighLightSmallWidgetBigExist id $it ")
                widgetIds.add(it)
            }
        }

        // The default is 0 when never set, and 0 is not today, so the first run always requests.
        val lastRequestTime = PrefUtil.getLong(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_REQUEST_TIME", 0L)
        if (DateUtils.isToday(lastRequestTime)) {
            val highlightComment = EldarenStore.nextHighlightComment()
            if (highlightComment == null) {
                AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI sp comments is null !!!")
                widgetIds.forEach {
                    AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI sp widgetId $it")
                    // The class argument does not matter for a non-null id: showEmptyWidget
                    // updates by id, uses the highlight empty text and takes the icon size from
                    // the id.
                    showEmptyWidget(HighLightBigReviewAppWidgetProvider::class.java, it)
                }
            } else {
                AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI sp is $highlightComment")
                widgetIds.forEach {
                    updateHighLightWidget(it, highlightComment)
                }
            }
            return
        }
        // The setting comes from EldarenStore here, whereas the collection-review path parses
        // Pref.WIDGET_SETTING_DATA itself.
        val setting = EldarenStore.widgetSetting
        val collectionTimeStart: Long = when (setting.highLightReviewTime) {
            WidgetSettingChooseOption.COLLECTION_ALL -> 0L
            WidgetSettingChooseOption.COLLECTION_WEEK -> System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L
            else -> System.currentTimeMillis() - 28 * 24 * 60 * 60 * 1000L
        }
        val collectionTimeEnd: Long = if (setting.highLightReviewTime == WidgetSettingChooseOption.COLLECTION_ALL) 0L else System.currentTimeMillis()

        AppUtils.logDebug("EldarenAppWidgetService_ collectionTimeStart is $collectionTimeStart")
        AppUtils.logDebug("EldarenAppWidgetService_ collectionTimeEnd is $collectionTimeEnd")
        // The number of comments requested is set by the user's setting, not fixed.
        val num = setting.highLightReviewNum.value
        val body = GetReviewCommentListRequest(num, collectionTimeStart, collectionTimeEnd)

        AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI request $body")
        val response = withContext(Dispatchers.IO) {
            repository.getHighLightReviewList(body)
        }
        // On a failed, null or empty result the request time is left as it was. The next run
        // therefore requests again rather than reading the store.
        if (!response.isSuccess()) {
            AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI response error")
            widgetIds.forEach {
                showEmptyWidget(HighLightBigReviewAppWidgetProvider::class.java, it)
            }
            return
        }

        val comments = response.data?.itemComments
        AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI comments is ${EldarenDatabase.gson.toJson(comments)}")
        if (comments == null) {
            AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI comments is null !!!")
            widgetIds.forEach {
                showEmptyWidget(HighLightBigReviewAppWidgetProvider::class.java, it)
            }
            return
        } else {
            if (comments.isEmpty()) {
                AppUtils.logDebug("EldarenAppWidgetService_ getHighLightReviewDataUI comments is Empty !!!")
                widgetIds.forEach {
                    showEmptyWidget(HighLightBigReviewAppWidgetProvider::class.java, it)
                }
            } else {
                // Time, JSON and position 0 are written only after a non-empty result. The stored
                // time is what sends later same-day runs down the EldarenStore branch above.
                val requestTime = System.currentTimeMillis()
                PrefUtil.putLong(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_REQUEST_TIME", requestTime)
                PrefUtil.putString(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_DATA", EldarenDatabase.gson.toJson(comments))
                PrefUtil.putInt(Evernote.getAppContext(), "HIGH_LIGHT_REVIEW_SHOW_POSITION", 0)
                widgetIds.forEach {
                    // Every highlight widget, whatever its size, starts on the first returned
                    // comment.
                    updateHighLightWidget(it, comments[0])
                }
            }
        }
    }

    /**
     * The quickly-collect widget's buttons open the main screen with the convenience tools' actions
     * (a quick note, a picture), which the home tab runs.
     */
    private fun showQuicklyCollectUI() {
        // One RemoteViews object is built and pushed to every quickly-collect instance.
        val views = RemoteViews(appContext.packageName, R.layout.layout_widget_quickly_collect)
        mapOf(
            R.id.btn_quick_note to "com.widget.CREATE_QUICK_NOTE",
            R.id.btn_img_note to "com.widget.CREATE_IMG_NOTE"
        ).forEach { (id, action) ->
            val intent = Intent(appContext, EldarenMainActivity::class.java).setAction(action)
            // Both buttons use request code 0, yet their PendingIntents stay separate because the
            // intents differ in action, which PendingIntent matching compares.
            views.setOnClickPendingIntent(id,
                PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
        }
        appWidgetManager.getAppWidgetIds(ComponentName(appContext, QuicklyCollectAppWidgetProvider::class.java))
            .forEach { appWidgetManager.updateAppWidget(it, views) }
    }

    /**
     * Intents that differ only in extras match as one PendingIntent, and FLAG_UPDATE_CURRENT would
     * overwrite their extras. The request code, drawn from 0 to 999, is what keeps the title,
     * comment and link targets apart.
     */
    private fun setClickIntent(views: RemoteViews, id: Int, intent: Intent) {
        views.setOnClickPendingIntent(id,
            PendingIntent.getActivity(appContext, Random().nextInt(1000), intent, PendingIntent.FLAG_UPDATE_CURRENT))
    }

    /**
     * Builds the detail-activity intent for one highlight. isShowCommentList is true for a tap on
     * the comment area and false for the title, and widgetClickLabel carries the size label of the
     * tapped widget.
     */
    private fun buildWidgetIntent(comment: SolviraComment, widgetClickLabel: String, isShowCommentList: Boolean): Intent {
        val solviraGuid = comment.solviraGuid
        val commentGuid = comment.guid
        val serializeSelection = comment.serializeSelection
        return Intent(appContext, SolviraWebPageDetailActivity::class.java).apply {
            // Only the comment guid and serialized selection are packed; the other fields are
            // empty or null.
            putExtra("SOLVIRA_COMMENT", MarkOfNoteBean(commentGuid, null, "", serializeSelection, null))
            putExtra("SOLVIRA_GUID", solviraGuid)
            putExtra("extra_widget_click_label", widgetClickLabel)
            putExtra("extra_show_comment_list", isShowCommentList)
        }
    }

    /**
     * Picks the layout by which provider owns the id; each check is a fresh AppWidgetManager
     * query. Big shows the selection, an optional comment and the item title, with three tap
     * targets. Mid shows the selection and an optional comment; small shows only the selection. A
     * null id returns without an update.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun updateHighLightWidget(appWidgetId: Int?, comment: SolviraComment) {
        AppUtils.logDebug("EldarenAppWidgetService_ updateHighLightWidget widgetId = $appWidgetId")
        val views: RemoteViews?
        var widgetClickLabel = ""
        if (isBigWidgetId(appWidgetId)) {
            views = RemoteViews(appContext.packageName, R.layout.layout_widget_big_high_light_review)
            views.setTextViewText(R.id.tv_high_light_title, comment.selection)
            // The comment row is hidden when the content is empty, so a bare highlight takes up no
            // comment space.
            if (StringUtils.isEmptyText(comment.content)) {
                views.setViewVisibility(R.id.rv_high_light_comment, View.GONE)
            } else {
                views.setTextViewText(R.id.tv_high_light_comment, comment.content)
                views.setViewVisibility(R.id.rv_high_light_comment, View.VISIBLE)
            }
            val serializeTitle = comment.itemTitle
            views.setTextViewText(R.id.tv_high_light_link, serializeTitle)
            // 高亮标题点击事件
            widgetClickLabel = "highlight_l"
            setClickIntent(views, R.id.tv_high_light_title, buildWidgetIntent(comment, widgetClickLabel, false))
            // 高亮评论区点击事件
            setClickIntent(views, R.id.rv_high_light_comment, buildWidgetIntent(comment, widgetClickLabel, true))
            // 高亮链接点击事件
            setClickIntent(views, R.id.tv_high_light_link,
                Intent(appContext, SolviraWebPageDetailActivity::class.java).apply {
                    // The link tap carries no SOLVIRA_COMMENT extra, so the detail page gets only
                    // the page guid and label.
                    putExtra("SOLVIRA_GUID", comment.solviraGuid)
                    putExtra("extra_widget_click_label", widgetClickLabel)
                })
        } else if (isMidWidgetId(appWidgetId)) {
            views = RemoteViews(appContext.packageName, R.layout.layout_widget_mid_high_light_review)
            views.setTextViewText(R.id.tv_high_light_title, comment.selection)
            if (StringUtils.isEmptyText(comment.content)) {
                views.setViewVisibility(R.id.rv_high_light_comment, View.GONE)
            } else {
                views.setTextViewText(R.id.tv_high_light_comment, comment.content)
                views.setViewVisibility(R.id.rv_high_light_comment, View.VISIBLE)
            }
            widgetClickLabel = "highlight_m"
            // 高亮标题点击事件
            setClickIntent(views, R.id.tv_high_light_title, buildWidgetIntent(comment, widgetClickLabel, false))
            // 高亮评论区点击事件
            setClickIntent(views, R.id.rv_high_light_comment, buildWidgetIntent(comment, widgetClickLabel, true))
        } else if (isSmallWidgetId(appWidgetId)) {
            views = RemoteViews(appContext.packageName, R.layout.layout_widget_small_high_light_review)
            views.setTextViewText(R.id.tv_high_light_title, comment.selection)
            widgetClickLabel = "highlight_s"
            // 高亮标题点击事件
            setClickIntent(views, R.id.tv_high_light_title, buildWidgetIntent(comment, widgetClickLabel, false))
        } else {
            views = null
        }
        AppUtils.logDebug("EldarenAppWidgetService_ updateHighLightWidget widgetClickLabel = $widgetClickLabel")
        // The layout is built before this check, so a null id still costs the three ownership
        // lookups.
        if (appWidgetId == null) {
            return
        } else {
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Binds each collection-review widget's list to CollectionReviewListWidgetService and passes
     * the list on that intent. Item taps go to the provider as ACTION_COLLECTION_REVIEW_CLICK_ITEM
     * with the widget id, and the list is then told to reload.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun showCollectionReviewNormalUI(context: Context, views: RemoteViews, appWidgetId: Int, collectionReviewList: List<Solvira>) {
        AppUtils.logDebug("EldarenAppWidgetService_ showCollectionReviewNormalUI")
        val intent = Intent(context, CollectionReviewListWidgetService::class.java)
        // A random type makes each adapter intent differ under Intent.filterEquals, so it does not
        // match the intent bound on the last update.
        intent.type = Random().nextInt(1000).toString()
        intent.putExtra("EXTRA_READ_COLLECTION_REVIEW_LIST", EldarenDatabase.gson.toJson(collectionReviewList))
        views.setRemoteAdapter(R.id.lv_widget_collection_review, intent)
        val clickIntent = Intent(context, CollectionReviewAppWidgetProvider::class.java).apply {
            action = "ACTION_COLLECTION_REVIEW_CLICK_ITEM"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            // The data is set to the intent's own URI form, which includes the widget id extra.
            // Each widget's template then differs under filterEquals, so with request code 0 and
            // FLAG_UPDATE_CURRENT one widget's template does not overwrite another's.
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        views.setPendingIntentTemplate(R.id.lv_widget_collection_review,
            PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        AppUtils.logDebug("EldarenAppWidgetService_ updateCollectionReviewWidget widgetId is $appWidgetId")
        appWidgetManager.updateAppWidget(appWidgetId, views)
        // The update must come first; notifying afterwards makes the list ask its adapter for the
        // new rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_widget_collection_review)
    }

    /**
     * Same binding as the collection-review list but with no list extra on the adapter intent. The
     * data-changed notification is sent only when isNeedRefresh is true.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun showReadReminderNormalUI(context: Context, views: RemoteViews, appWidgetId: Int, isNeedRefresh: Boolean) {
        AppUtils.logDebug("EldarenAppWidgetService_ showReadReminderNormalUI isNeedRefresh is $isNeedRefresh")
        val intent = Intent(context, ReadReminderListWidgetService::class.java)
        intent.type = Random().nextInt(1000).toString()
        views.setRemoteAdapter(R.id.lv_widget_read_reminder_collection, intent)
        val clickIntent = Intent(appContext, ReadReminderAppWidgetProvider::class.java).apply {
            action = "ACTION_READ_REMINDER_CLICK_ITEM"
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
            data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
        }
        views.setPendingIntentTemplate(R.id.lv_widget_read_reminder_collection,
            PendingIntent.getBroadcast(appContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        appWidgetManager.updateAppWidget(appWidgetId, views)
        if (isNeedRefresh) {
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lv_widget_read_reminder_collection)
        }
    }

    /**
     * Draws the shared empty layout with a size-matched icon and a message that depends on login
     * state and widget kind. Tapping it opens the main activity.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private fun showEmptyWidget(result: Class<*>, appWidgetId: Int?) {
        val views = RemoteViews(appContext.packageName, R.layout.layout_widget_empty)
        // 3: big, 2: mid, 1: small
        val emptySize = when {
            isBigWidgetId(appWidgetId) -> 3
            isMidWidgetId(appWidgetId) -> 2
            isSmallWidgetId(appWidgetId) -> 1
            else -> 2
        }
        if (!SessionUtils.isLoggedIn("ServiceLocator.accountManager()")) {
            views.setTextViewText(R.id.tv_widget_empty, appContext.getString(R.string.eldaren_widget_log_out))
        } else {
            val emptyTips = when {
                // Any non-null id gets the highlight text whatever result is; null ids choose the
                // text by provider class.
                appWidgetId != null -> R.string.eldaren_widget_empty_high_light
                result == CollectionReviewAppWidgetProvider::class.java -> R.string.eldaren_widget_empty_collection_review
                result == ReadReminderAppWidgetProvider::class.java -> R.string.eldaren_widget_empty_read_reminder
                else -> 0
            }
            views.setTextViewText(R.id.tv_widget_empty, appContext.getString(emptyTips))
        }
        val icon = when (emptySize) {
            3 -> R.drawable.ic_widget_empty_big
            2 -> R.drawable.ic_widget_empty_mid
            else -> R.drawable.ic_widget_empty_small
        }
        views.setImageViewResource(R.id.empty_icon, icon)
        val intent = Intent(appContext, EldarenMainActivity::class.java)
        // Request code 0 and the same plain intent, so every empty widget shares one
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        views.setOnClickPendingIntent(R.id.ll_widget_empty_root, pendingIntent)
        if (appWidgetId != null) {
            // A non-null id updates that one widget; otherwise every instance of result's provider
            // is redrawn.
            appWidgetManager.updateAppWidget(appWidgetId, views)
        } else {
            appWidgetManager.updateAppWidget(ComponentName(applicationContext, result), views)
        }
    }

    /**
     * Null never matches; otherwise the id is checked against a fresh id list for the mid
     * provider, and the small and big checks below work the same way.
     */
    private fun isMidWidgetId(widgetId: Int?): Boolean {
        return if (widgetId == null) {
            false
        } else {
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(appContext, HighLightMidReviewAppWidgetProvider::class.java.name))
            appWidgetIds.contains(widgetId)
        }
    }

    private fun isSmallWidgetId(widgetId: Int?): Boolean {
        return if (widgetId == null) {
            false
        } else {
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(appContext, HighLightSmallReviewAppWidgetProvider::class.java.name))
            appWidgetIds.contains(widgetId)
        }
    }

    private fun isBigWidgetId(widgetId: Int?): Boolean {
        return if (widgetId == null) {
            false
        } else {
            val appWidgetIds = appWidgetManager.getAppWidgetIds(ComponentName(appContext, HighLightBigReviewAppWidgetProvider::class.java.name))
            appWidgetIds.contains(widgetId)
        }
    }

    companion object {

        /**
         * Both values are created on first use and then shared by the service and the static
         * helpers.
         */
        private val appContext: Context by lazy { Evernote.getAppContext() }

        private val appWidgetManager: AppWidgetManager by lazy { AppWidgetManager.getInstance(appContext) }

        /**
         * Every action reaches onHandleWork through this single entry point.
         */
        fun enqueueIntent(intent: Intent) {
            EvernoteJobIntentService.enqueueWork(EldarenAppWidgetService::class.java, intent)
        }

        /**
         * The only public one of the placement checks; the others are used within this class.
         */
        fun hasReadReminderWidget(): Boolean {
            val widgetComponent = ComponentName(appContext.packageName, ReadReminderAppWidgetProvider::class.java.name)
            return isWidgetOnDesktop(widgetComponent)
        }

        private fun hasCollectionReviewWidget(): Boolean {
            val widgetComponent = ComponentName(appContext.packageName, CollectionReviewAppWidgetProvider::class.java.name)
            return isWidgetOnDesktop(widgetComponent)
        }

        private fun hasHighLightBigWidget(): Boolean {
            val widgetComponent = ComponentName(appContext.packageName, HighLightBigReviewAppWidgetProvider::class.java.name)
            return isWidgetOnDesktop(widgetComponent)
        }

        private fun hasHighLightMidWidget(): Boolean {
            val widgetComponent = ComponentName(appContext.packageName, HighLightMidReviewAppWidgetProvider::class.java.name)
            return isWidgetOnDesktop(widgetComponent)
        }

        private fun hasHighLightSmallWidget(): Boolean {
            val widgetComponent = ComponentName(appContext.packageName, HighLightSmallReviewAppWidgetProvider::class.java.name)
            return isWidgetOnDesktop(widgetComponent)
        }

        /**
         * Guards against a null id array. It returns true as soon as at least one instance of the
         * provider is placed.
         */
        private fun isWidgetOnDesktop(widgetComponent: ComponentName): Boolean {
            val widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent)
            val isWidgetExist = widgetIds?.isNotEmpty() ?: false
            AppUtils.logDebug("EldarenAppWidgetService_ isWidgetExistOnTheDesktop: $isWidgetExist")
            return isWidgetExist
        }

        /**
         * When the session check reports logged out, it enqueues the logout action instead of the
         * fetch, so the widget shows its empty state.
         */
        fun enqueueCollectionReviewLogin() {
            if (hasCollectionReviewWidget()) {
                val intent = if (!SessionUtils.isLoggedIn("ServiceLocator.accountManager()")) Intent("ACTION_WIDGET_LOGOUT") else Intent("ACTION_COLLECTION_REVIEW_WIDGET_RUN_LOGIN")
                enqueueIntent(intent)
            }
        }

        /**
         * A single intent is enough when any of the three sizes is placed, because the fetch
         * collects every size's ids itself.
         */
        fun enqueueHighLightLogin() {
            if (hasHighLightBigWidget() || hasHighLightMidWidget() || hasHighLightSmallWidget()) {
                AppUtils.logDebug("EldarenAppWidgetService_: Launching HighLightReviewAppWidgetProvider")
                val intent = if (ServiceLocator.accountManager().isLoggedIn()) {
                    Intent("ACTION_HIGH_LIGHT_WIDGET_RUN_LOGIN")
                } else {
                    Intent("ACTION_WIDGET_LOGOUT")
                }
                enqueueIntent(intent)
            }
        }

        /**
         * When logged out it enqueues the general logout action. That action blanks the list and
         * highlight widgets but does not redraw the quickly-collect widget.
         */
        fun enqueueQuicklyCollect() {
            val widgetComponent =
                ComponentName(appContext.packageName, QuicklyCollectAppWidgetProvider::class.java.name)
            if (isWidgetOnDesktop(widgetComponent)) {
                AppUtils.logDebug("EldarenAppWidgetService_: Launching enqueueQuicklyCollect")
                val intent = if (ServiceLocator.accountManager().isLoggedIn()) {
                    Intent("ACTION_QUICKLY_COLLECT_RUN")
                } else {
                    Intent("ACTION_WIDGET_LOGOUT")
                }
                enqueueIntent(intent)
            }
        }

        /**
         * The refresh flag rides only on the fetch intent; the logout intent carries no extras.
         */
        fun enqueueReadReminder(isNeedRefresh: Boolean) {
            if (hasReadReminderWidget()) {
                AppUtils.logDebug("EldarenAppWidgetService_: Launching HighLightReviewAppWidgetProvider")
                val intent = if (ServiceLocator.accountManager().isLoggedIn()) {
                    Intent("ACTION_READ_REMINDER_WIDGET_RUN_LOGIN").apply {
                        putExtra("EXTRA_READ_REMINDER_IS_NEED_REFRESH", isNeedRefresh)
                    }
                } else {
                    Intent("ACTION_WIDGET_LOGOUT")
                }
                enqueueIntent(intent)
            }
        }
    }
}
