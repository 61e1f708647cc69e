/*
 * Runs the app's process start-up and holds process-wide state. onCreate sets the static context
 * and instance, injects the Dagger component, starts Koin, seeds preferences and configures Rx,
 * StateSaver and the component router. It calls initializeLibraries only once the privacy policy
 * is agreed. initializeLibraries records version changes, runs upgrade and SVG crash-loop
 * handling, creates the ViewModel store and starts a background thread that, after fixed sleeps,
 * runs deferred startup and finally calls markReady. The companion keeps the context, flags and
 * timestamps that the static helpers read, and getAppContext needs onCreate to have run first.
 */
package com.evernote

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteStatement
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.multidex.MultiDex
import appinit.AppInitializer
import cache.BitmapCache
import breadcrumbs.Breadcrumbs
import broadcast.Broadcaster as LocalBroadcaster
import app.worker.BuildInfo
import channel.ChannelHelper as ChannelReader
import collect.CollectComponent
import com.evernote.android.collect.CollectInitializer
import com.evernote.android.job.JobApi
import com.evernote.android.job.JobConfig
import com.evernote.android.job.JobManager
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable
import com.evernote.android.permission.PermissionManager
import com.evernote.android.state.StateSaver
import com.evernote.client.AbstractAccount
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.client.gtm.GtmManager
import com.evernote.client.tracker.PermissionTracker
import com.evernote.client.tracker.Tracker
import com.evernote.messages.EvernoteWebSocketService
import com.evernote.messages.MessageManager
import com.obnevio.websocket.service.WebSocketService
import com.evernote.provider.AccountDbHelper
import com.evernote.provider.TempFileCleaner
import com.evernote.ui.helper.ProgressNotification
import com.evernote.ui.helper.SessionHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailHelper
import com.evernote.util.AppConfig
import com.evernote.util.ConfigUtil
import com.evernote.util.AppCollectComponent
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.util.MobiHelper
import com.evernote.util.NotificationUtil
import com.evernote.util.PromoManager
import com.evernote.util.ScanCardLauncher
import com.evernote.util.ServiceLocator
import com.evernote.util.SyncUtils
import com.evernote.util.TimeUtils
import com.evernote.util.UpgradeHandler
import com.evernote.util.WidgetTracker
import com.evernote.widget.WidgetCache
import com.google.android.exoplayer2.util.UiUtils
import com.tspoon.traceur.Traceur
import com.xiaojinzi.component.Component
import com.xiaojinzi.component.Config
import com.obnevio.di.AppModules
import com.obnevio.discoveryinxiang.EverhubConfigHolder
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.eldaren.bean.RxCheckRemindClipperBean
import com.obnevio.eldaren.membership.KUserInfoManager
import com.obnevio.eldaren.util.EldarenStartup
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.screenshot.ScreenShotManager
import com.obnevio.privacy.YXURLStreamHandlerFactory
import com.obnevio.subapp.SubAppRouter
import com.obnevio.subapp.model.SubAppInfo
import com.obnevio.utils.applyNightMode
import component.ComponentOwner
import app.config.ConfigManager
import dbfiles.DatabaseFiles
import device.DeviceIdProvider
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.ProtocolViolationException
import launcher.ActivityLauncher
import leak.LeakWatcher
import logging.TaggedLogger
import maintenance.MaintenanceTasks
import mobi.MobiManager
import app.notification.channel.ChannelHandler
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import subapp.router.SubAppRouter as EverAppPaywallHandler
import redeem.OppoRedeemHandler
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import sdk.Sdk
import sdk.SdkConfig
import sdkcontext.ContextHolder
import storage.DatabaseStorage
import storage.ThumbnailCompactor
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.UUID

/**
 * Serves as the Application and as the provider of the activity launcher, collect component,
 * dependency component and ViewModel store; onCreate passes it as the host to
 * AppForegroundCallbacks.
 */
open class Evernote : Application(), ActivityLauncher.Provider, CollectComponent.Provider,
        AppForegroundCallbacks.Host, ComponentOwner, ViewModelStoreOwner {

    /**
     * Set to LeakWatcher.DEFAULT in onCreate only when Pref.Test.LEAK_CANARY is on, and null
     * otherwise.
     */
    private var leakWatcher: LeakWatcher? = null

    /**
     * Not assigned in this class, yet the startup thread in initializeLibraries dereferences it
     * with !!, so it must be non-null before that thread reaches createGlobalChannels.
     */
    @JvmField
    internal var channelHandler: ChannelHandler? = null

    @JvmField
    internal var workspaceDetailHelper: WorkspaceDetailHelper? = null

    /**
     * Assigned only near the end of initializeLibraries, so getViewModelStore throws
     * UninitializedPropertyAccessException in a forked process or before the privacy policy has
     * been agreed.
     */
    private lateinit var modelStore: ViewModelStore

    /**
     * True from the end of initializeLibraries until the first onAppForeground call, which clears
     * it; it separates a cold start from a later return to the foreground.
     */
    private var appStarted = false

    /**
     * Built on first access; onCreate forces the build through injectEvernote, and getComponent
     * hands out the same instance afterwards.
     */
    private val componentLazy: Lazy<EvernoteComponent> = lazy {
        DaggerEvernoteComponent.builder()
                .appModule(this)
                .build()
    }

    /**
     * Set only after BuildInfo.init and Sdk.init, so a repeated call to initializeLibraries runs
     * those two again but stops before anything else.
     */
    private var librariesInitialized = false

    /**
     * Three-state cache: 0 is unresolved, 1 means no activity handles the intent, 2 means one
     * does; the synchronized getter resolves it once.
     */
    private var blurTasksState = 0

    private var motoPrintState = 0

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Called after super so secondary dex files are loaded before onCreate touches classes
        // that may live in them.
        MultiDex.install(this)
    }

    override fun createActivityLauncher(): ActivityLauncher = ScanCardLauncher()

    override fun createCollectComponent(): CollectComponent = AppCollectComponent()

    /**
     * Appends the database file path of each account to the framework list; with 2 framework names
     * and 1 account the result holds 3 entries, and on any exception the framework list comes back
     * unchanged.
     */
    override fun databaseList(): Array<String> {
        val result = super.databaseList()
        try {
            val accounts = ServiceLocator.accountManager().getAccounts(true)
            val originResult = result
            // The "" fill is only a placeholder; every slot past the framework names is
            // overwritten in the loop.
            val resultWithAccounts = Array(originResult.size + accounts.size) { "" }
            System.arraycopy(originResult, 0, resultWithAccounts, 0, originResult.size)
            var index = originResult.size
            for (account in accounts) {
                resultWithAccounts[index] = File(AccountDbHelper.getDbFilePath(this, account.accountInfo)).toString()
                index++
            }
            return resultWithAccounts
        } catch (e: Exception) {
            log.errorWithThrowable("Couldn't get the user db", e)
            return result
        }
    }

    override fun getComponent(): Any = componentLazy.value

    override fun getViewModelStore(): ViewModelStore = modelStore

    /**
     * @return true if an activity can handle the moto print action for skia metafiles, false otherwise
     */
    val isMotoPrintSupported: Boolean
        /**
         * Synchronized so that concurrent first calls resolve the intent only once and agree on
         * the cached state.
         */
        @Synchronized
        get() {
            if (motoPrintState == 0) {
                val intent = Intent("com.directoffice.android.intent.action.PRINT")
                intent.type = "application/skia-metafile"
                intent.putExtra(Intent.EXTRA_STREAM, try {
                    URI("")
                } catch (_: Exception) { null })
                // resolveActivity returns null when no installed activity matches the action and
                // MIME type, which is stored as state 1.
                val componentName = intent.resolveActivity(packageManager)
                log.debug("isMotoPrintSupported() - " + componentName)
                if (componentName != null) {
                    motoPrintState = 2
                } else {
                    motoPrintState = 1
                }
            }
            return motoPrintState == 2
        }

    /**
     * Works like isMotoPrintSupported, but without a type or extra; the answer is cached for the
     * life of the process.
     */
    val isBlurTasksSupported: Boolean
        @Synchronized
        get() {
            if (blurTasksState == 0) {
                val intent = Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY")
                val componentName = intent.resolveActivity(packageManager)
                blurTasksState = if (componentName != null) {
                    2
                } else {
                    1
                }
            }
            return blurTasksState == 2
        }

    /**
     * Ordered start-up of libraries and preference bookkeeping; every step after the
     * librariesInitialized guard runs once per process, and appContext must already be set by
     * onCreate.
     */
    fun initializeLibraries() {
        // A forked process returns here before anything else, so modelStore, bootFlag and the
        // ready flag stay at their initial values in that process.
        if (AppConfig.getAppStartManager().forked) {
            log.debug("Forked process, stop application initialization")
            return
        }
        val context = applicationContext
        BuildInfo.init(context, null)
        val sdkConfigBuilder = SdkConfig.Builder()
        sdkConfigBuilder.setDebugEnabled(true)
        sdkConfigBuilder.setLoggingEnabled(true)
        sdkConfigBuilder.setReportingEnabled(true)
        sdkConfigBuilder.setContextHolder(ContextHolder(context))
        Sdk.init(sdkConfigBuilder.build())
        if (librariesInitialized) {
            log.debug("Ths library been initialized, stop application initialization")
            return
        }
        librariesInitialized = true
        val jobLogger = AppJobCreator.LogBridge()
        // Registers the job logger while holding the job config lock.
        synchronized(JobConfig::class.java) {
            JobConfig.addLogger(jobLogger)
        }
        // The logger and API flags are applied before JobManager.create so the manager is built
        // with GCM disabled.
        JobConfig.setLogcatEnabled(true)
        JobConfig.setApiEnabled(JobApi.GCM, false)
        JobManager.create(this).addJobCreator(AppJobCreator())
        // A signed-in account restored at start gets its data path now that the job manager exists.
        if (ServiceLocator.accountManager().isLoggedIn()) ServiceLocator.file().initDataPath(true, ServiceLocator.accountManager().getAccount())
        PermissionManager.getInstance().setTracker(PermissionTracker())
        MobiManager.init()
        CollectInitializer.init(this)

        // Clears the offline flag at each first initialization; setOffline changes it later.
        offline = false
        val preferences = PreferenceHelper.getPackagePreferences(this)
        // Both values are read before Pref.INITIALIZER runs, so they describe what earlier runs
        // left behind rather than freshly written defaults.
        val hadUserPreferences = preferences.all.size > 0
        val hadVersionCode = hadUserPreferences && preferences.contains("version_code")

        // Initialize all the shared preferences values.
        Pref.INITIALIZER.initialize()
        val packagePrefs = PreferenceHelper.getPackagePreferences(this)
        // 1482 is the version code of this build.
        log.debug("VERSION_CODE: 1482 BUILD_TYPE: " + BuildInfo.getInstance(this).get(BuildInfo.BuildInfoKey.BUILD_TYPE))
        val editor = packagePrefs.edit()
        // prefsChanged is true if the package preferences were modified and need to be saved.
        var prefsChanged: Boolean
        // versionUpgraded is true if a different version code was stored before; false on a fresh install.
        val versionUpgraded: Boolean
        // Example: with 1470 stored, 1482 and prev_version_code 1470 are written with a new
        // install time and versionUpgraded is true; with no key at all (a fresh install)
        // versionUpgraded stays false.
        if (packagePrefs.contains("version_code")) {
            val prevVersionCode = packagePrefs.getInt("version_code", -1)
            if (1482 != prevVersionCode) {
                editor.putInt("version_code", 1482)
                // A stored -1 is treated as unknown, so no previous version is recorded for it.
                if (prevVersionCode != -1) {
                    editor.putInt("prev_version_code", prevVersionCode)
                }
                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis())
                log.debug("UPGRADE_FROM: $prevVersionCode")
                prefsChanged = true
            } else {
                prefsChanged = false
            }
            versionUpgraded = prefsChanged
        } else {
            editor.putInt("version_code", 1482)
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis())
            prefsChanged = true
            versionUpgraded = false
        }
        // A missing key reads as 0, so the first run at this level sets version 2 and marks
        // feature discovery as not yet viewed; later runs skip this.
        if (2 > packagePrefs.getInt("feature_discovery_version", 0)) {
            editor.putInt("feature_discovery_version", 2)
                    .putBoolean("feature_discovery_viewed", false)
            prefsChanged = true
        }

        // Update the package preferences if they changed above.
        if (prefsChanged) {
            // apply writes asynchronously, and only when one of the branches above changed
            // something.
            editor.apply()
        }
        // Uses appContext!!, so this throws if initializeLibraries runs before onCreate has set
        // the static context.
        bootFlag = BuildInfo.getInstance(appContext!!).isStoreRestricted() || BuildInfo.getInstance(appContext!!).isOemRestricted()
        AppConfig.installCrashHandler()
        // Tracking consent is switched on automatically only for builds that are neither store-
        // nor OEM-restricted.
        if (!bootFlag) {
            Pref.Test.TRACKING_CONSENT.set(true)
            Tracker.setConsentVer(true)
        }
        GtmManager.getInstance().setUpgraded(versionUpgraded)

        // These are done on a separate thread because they access shared preferences, which could be slow.
        Thread {
            val extraInitFlag = Pref.EXTRA_INIT_FLAG
            if (!extraInitFlag.value()) {
                extraInitFlag.set(false)
            }
            try {
                // A failure is logged and not rethrown, so AutoCaptureCapable.init still runs on
                // this thread.
                NotificationUtil.refreshQuickNoteNotification(appContext!!)
            } catch (e: Exception) {
                log.errorWithThrowable("exception on call refreshQuickNoteNotification():", e)
            }
            AutoCaptureCapable.init()
        }.start()
        val observedSetting = Pref.OBSERVED_SETTING
        // startWith pushes the current value first, so DarkThemeObserver applies the setting at
        // once and then follows every later change.
        observedSetting.observe().startWith(observedSetting.value())
                .subscribe(DarkThemeObserver(this), Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        if (ServiceLocator.features().isVerboseLogging()) {
            log.debug("onCreate(): bHadNonEmptyPreferences = " + hadUserPreferences + "; bHadVersionInPreferences = " + hadVersionCode)
        }
        val crashCountPref = Pref.SVG_CRASH_COUNT
        // Copies the stored count into the static field that isSvgCrashLoop reads.
        svgCrashCount = crashCountPref.value()
        // Data left by an older install that never stored version_code (non-empty preferences or a
        // signed-in account) is handled as an upgrade from -1.
        val existingDataWithoutVersion = !hadVersionCode && (hadUserPreferences || ServiceLocator.accountManager().isLoggedIn())
        if (versionUpgraded || existingDataWithoutVersion) {
            // Example: an upgrade from 1470 calls onVersionChanged(1470, 1482); existing data
            // without a version calls onVersionChanged(-1, 1482).
            UpgradeHandler.onVersionChanged(
                    if (versionUpgraded) preferences.getInt("prev_version_code", 0) else -1,
                    1482
            )
            // After a version change the stored count returns to 0, unless the loaded count was
            // already a loop (3 or more); then it is stored as 2, so one more SVG crash makes it a
            // loop again.
            crashCountPref.set(if (isSvgCrashLoop()) 2 else 0)
            MobiHelper.clearSvgFlag(appContext!!)
        }
        // A flag still present at launch means the previous run stopped during SVG work; the
        // pre-increment makes the stored value equal the new count.
        if (MobiHelper.hasSvgFlag(appContext!!)) {
            log.debug("It would seem that the app crashed while getting an SVG, reporting unique GA")
            Tracker.sendUniqueEvent(PreferenceHelper.getDefaultPreferences(), "internal_android", "crash", "complex_SVG")
            MobiHelper.clearSvgFlag(appContext!!)
            crashCountPref.set(++svgCrashCount)
        }
        log.debug("SVG crash count:$svgCrashCount")
        // Background start-up sequence; with its sleeps of 1 s, 4 s and 20 s, markReady runs at
        // least 25 seconds after launch.
        Thread {
            val accounts = ServiceLocator.accountManager().getAccounts().iterator()
            var isPayingUserLoggedIn = false
            while (accounts.hasNext()) {
                val account = accounts.next()
                // The premium flag only feeds the log line below.
                isPayingUserLoggedIn = isPayingUserLoggedIn or account.accountInfo.isPremium()
                // Accounts whose view-options state is 0 get a ProgressNotification built with
                // these fixed arguments.
                if (account.accountInfo.getViewOptions().state == 0) {
                    val progressNotification = ProgressNotification(account, -1, 3, false, null, null, 56)
                    account.accountInfo.setViewOptions(progressNotification)
                }
            }
            log.debug("onCreate - isPayingUserLoggedIn = $isPayingUserLoggedIn")
            channelHandler!!.createGlobalChannels(appContext!!)
            try {
                Thread.sleep(1000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            Breadcrumbs.initialize(appContext)
            try {
                Thread.sleep(4000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // Runs after about 5 seconds; subclasses may override runDeferredStartup.
            runDeferredStartup()
            log.debug("Manufacturer: " + Build.MANUFACTURER)
            try {
                Thread.sleep(20000L)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            try {
                // The reminder service, widget update and APP_STARTED broadcast happen only for a
                // signed-in account; any exception is logged and the thread goes on to markReady.
                if (ServiceLocator.accountManager().isLoggedIn()) {
                    val intent = Intent()
                    intent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true)
                    ReminderService.start(intent)
                    log.debug("App:started ReminderService")
                    log.debug("com.obnevio.action.APP_STARTED broadcast sent")
                    WidgetTracker.update(appContext!!)
                    LocalBroadcaster.send(this@Evernote, Intent("com.obnevio.action.APP_STARTED"))
                }
            } catch (e: Exception) {
                log.errorWithThrowable("exception:", e)
            }
            // An exception from createGlobalChannels or Breadcrumbs.initialize ends the thread
            // before this line, and isReady then stays false.
            markReady()
        }.start()
        // The cached config is reloaded first, so values are available while the forced refresh is
        // running.
        ConfigManager.getInstance().reloadCachedConfig()
        ConfigManager.getInstance().forceRefresh()
        SyncUtils.getInstance().init(applicationContext)
        val launchMap = HashMap<String, String?>()
        // The launch event carries both the stored device id and the current one.
        launchMap["android_id"] = DeviceIdProvider.getStoredDeviceId()
        launchMap["encrypted_android_id"] = DeviceIdProvider.getDeviceId()
        Tracker.trackEvent("app_launch", "launch", " ", 1L, null, launchMap)
        // Marks a cold start, so the first onAppForeground does not record the launch time again
        // and may fetch the
        // user profile.
        appStarted = true
        // Writes last_launch_time on its own thread, so the launch path does not wait on
        // preferences.
        recordLaunchTime(this)
        // Falls back to "No_Channel" when no channel can be read.
        channelName = ChannelReader.getChannel(applicationContext, "No_Channel")
        log.debug("yx_channel channel = $channelName")
        if (Pref.PUSH_TOKEN_TRACKING.value()) {
            Tracker.trackEvent("push_notification", "push", "push_notification_token", null)
        }
        // Created only here, so anything that asks for the ViewModel store must run after
        // initializeLibraries.
        modelStore = ViewModelStore()
        val everTaskSource = SubAppInfo.EVER_TASK.source
        // The same paywall URI is registered for two sources, and each is routed to the same
        // handler class.
        SubAppRouter.registerRoute("obnevio://everapp/paywall", everTaskSource, EverAppPaywallHandler::class.java)
        val voiceNoteSource = SubAppInfo.VOICE_NOTE.source
        SubAppRouter.registerRoute("obnevio://everapp/paywall", voiceNoteSource, EverAppPaywallHandler::class.java)
        SubAppRouter.registerRoute("solvira://oppoRedeemVipFree", "oppoMarket", OppoRedeemHandler::class.java)
        EldarenStartup.init()
        if (ServiceLocator.accountManager().isLoggedIn()) {
            // A signed-in start asks for an account refresh sync straight away, apart from the
            // per-account syncs in runDeferredStartup.
            SyncService.requestSync(SyncService.SyncOptions(true, SyncService.SyncMode.BY_APP_IMP), "refreshAccounts")
        }
    }

    /**
     * Prepares the data directory, syncs each account and extracts scripts when signed in, then
     * runs maintenance; any Throwable is logged so the startup thread continues.
     */
    protected open fun runDeferredStartup() {
        try {
            ServiceLocator.file().prepareDataDir(applicationContext)
            if (ServiceLocator.accountManager().isLoggedIn()) {
                for (account in ServiceLocator.accountManager().getAccounts()) {
                    triggerAccountSync(account, false)
                    SyncService.startSync(account)
                }
                extractRawScripts()
            }
            MaintenanceTasks.run()
        } catch (t: Throwable) {
            log.error(t)
        }
    }

    /**
     * Writes the note and editor javascript files from the raw resources into the cache path.
     */
    private fun extractRawScripts() {
        // Each script is deleted and copied again from the raw resources, so the files match the
        // running build; a failure on one file is logged and the next file is still written.
        for (script in rawScripts) {
            try {
                val file = File(ServiceLocator.file().getEvernoteDataPath() + "/" + script.fileName)
                if (file.exists()) {
                    file.delete()
                }
                IoUtil.copy(applicationContext.resources.openRawResource(script.resId), file)
            } catch (e: Exception) {
                log.errorWithThrowable("Cannot generate files, error=", e)
            }
        }
    }

    /**
     * appContext and instance are set first because getAppContext, BuildInfo and the static
     * helpers used below rely on them.
     */
    override fun onCreate() {
        appContext = applicationContext
        instance = this
        componentLazy.value.injectEvernote(this)
        val koinApplication = KoinApplication.init()
        koinApplication.androidContext(this)
        // Koin 2.2.3 times its INFO and DEBUG logs with kotlin.time's TimeMark as a class, an interface in the
        // Kotlin 2.1 standard library the app runs on, so its logger stays at ERROR.
        koinApplication.androidLogger(Level.ERROR)
        koinApplication.modules(AppModules.module)
        // Koin starts before any code that resolves dependencies from AppModules.
        startKoin(GlobalContext, koinApplication)
        if (!ServiceLocator.accountManager().isLoggedIn() && !UiUtils.isPrivacyPolicyAgreed()) {
            // A process can set the URL stream handler factory only once, and a second call throws
            // an Error. Here it is set only when no account is active and UiUtils.isPrivacyPolicyAgreed() is false.
            URL.setURLStreamHandlerFactory(YXURLStreamHandlerFactory())
        }
        BuildInfo.loadProperties(com.obnevio.eldaren.R.raw.build_prop)

        // Internal builds also seed the DEBUG_ONLY preferences, resetting unset ones to their
        // defaults, and include them in the pass below.
        val globalPrefs = PreferenceHelper.getDefaultPreferences()
        val prefs = ArrayList(Pref.ALL)
        if (ServiceLocator.features().isInternalBuild) {
            for (pref in Pref.DEBUG_ONLY) {
                if (!pref.isSet()) {
                    pref.resetToDefault()
                }
            }
            prefs.addAll(Pref.DEBUG_ONLY)
        }
        // Only preferences that are not yet set are touched; any other unset preference is left
        // alone.
        for (pref in prefs) {
            if (!pref.isSet()) {
                val installTimePref = Pref.LAST_VERSION_INSTALL_TIME
                if (pref === installTimePref) {
                    // The install time is copied from LAST_VERSION_INSTALL_TIME in the default
                    // preferences, falling back to the preference's own default.
                    val installTime = globalPrefs.getLong("LAST_VERSION_INSTALL_TIME", installTimePref.defaultValue() as Long)
                    installTimePref.set(installTime)
                    if (ServiceLocator.features().isInternalBuild) {
                        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(installTime))
                        Pref.LOGGER.debug("init - initialized install time with $format", null)
                    }
                    continue
                }
                // RESET_ON_LAUNCH gets its default value whenever it is found unset at launch.
                if (pref === Pref.RESET_ON_LAUNCH) {
                    pref.resetToDefault()
                    continue
                }
                val featureDefaultPref = Pref.Test.FEATURE_DEFAULT
                if (pref === featureDefaultPref) {
                    // FEATURE_DEFAULT starts as true on debug or test builds and false otherwise.
                    featureDefaultPref.set(ServiceLocator.features().isDebugOrTest)
                }
            }
        }

        // Night mode is applied before super.onCreate and before any activity is created.
        applyNightMode()
        super.onCreate()
        registerActivityLifecycleCallbacks(AppForegroundCallbacks(this))
        if (Pref.Test.RX_STRICT_MODE.value()) {
            Traceur.enableLogging()
        }
        if (Pref.Test.LEAK_CANARY.value()) {
            leakWatcher = LeakWatcher.DEFAULT
            log.debug("Installing LeakCanary...")
        }
        // One-shot test switch: it is cleared before the crash is scheduled so the next launch
        // starts normally, and the exception is thrown on the main looper after 2 seconds.
        val crashOnStart = Pref.Test.CRASH_ON_START
        if (crashOnStart.value()) {
            crashOnStart.set(false)
            Handler(Looper.getMainLooper()).postDelayed({ throw RuntimeException("Crashing for testing") }, 2000L)
        }
        PermissionManager.init(this)
        AppInitializer.init(this)
        if (ServiceLocator.features().isDebugBuild() || ServiceLocator.features().isBetaBuild()) {
            // Installed only on debug and beta builds. MissingBackpressureException and
            // ProtocolViolationException errors are reported as fatal, and everything else as handled.
            RxJavaPlugins.setErrorHandler { error ->
                val throwable = error as Throwable
                if (throwable !is MissingBackpressureException && throwable !is ProtocolViolationException) {
                    AppConfig.reportHandledException(throwable)
                } else {
                    AppConfig.reportFatalException(throwable)
                }
            }
        }
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true)
        // Router set-up: a route repeated within 1000 ms is checked by the repeat-check
        // interceptor, and modules register themselves automatically.
        Component.init(false, Config.with(this)
                .useRouteRepeatCheckInterceptor(true)
                .routeRepeatCheckDuration(1000L)
                .tipWhenUseApplication(true)
                .optimizeInit(true)
                .autoRegisterModule(true)
                .build())
        Component.check()
        // Library initialization runs from onCreate only when UiUtils.isPrivacyPolicyAgreed() is true.
        if (UiUtils.isPrivacyPolicyAgreed()) {
            initializeLibraries()
        }
    }

    override fun onTerminate() {
        log.debug("App::onTerminate()")
        super.onTerminate()
    }

    /**
     * Only TRIM_MEMORY_UI_HIDDEN clears the bitmap, widget and Mobi caches; every other level only
     * reaches super.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            BitmapCache.getInstance().clear()
            WidgetCache.getCache().evictAll()
            MobiHelper.trimMemory()
        }
    }

    /**
     * The whole body runs under dbLock, so opens and creations of external databases are
     * serialized. Names outside the data path go to the framework, and the mode argument is not
     * used for names inside it.
     */
    override fun openOrCreateDatabase(name: String?, mode: Int, factory: SQLiteDatabase.CursorFactory?): SQLiteDatabase? {
        synchronized(dbLock) {
            val sdcardLocation: String = try {
                // When the data-path lookup throws, the external storage directory is used as the
                // prefix instead.
                ServiceLocator.file().getEvernoteDataPath()
            } catch (ex: Exception) {
                Environment.getExternalStorageDirectory().path
            }
            log.info("+++++++++openOrCreateDatabase()::start" + name + "\n::evernoteSDcardPath=" + sdcardLocation)
            // A null or empty name, or one outside the prefix, falls back to the framework's
            // private database handling.
            if (TextUtils.isEmpty(name) || !name!!.startsWith(sdcardLocation)) {
                return super.openOrCreateDatabase(name, mode, factory)
            }
            // A database under the SD card prefix that already exists, when shouldCreate is false,
            // is opened read-write below.
            if (!DatabaseFiles.exists(applicationContext, name) || DatabaseStorage.shouldCreate(this)) {
                val dir = name.substring(0, name.lastIndexOf(File.separatorChar))
                // The parent directory is created so that openDatabase with CREATE_IF_NECESSARY
                // can create the file.
                File(dir).mkdirs()
                // Thrown only to log the stack that creates the database.
                try {
                    throw IOException()
                } catch (ioe: Exception) {
                    log.infoWithThrowable("openOrCreateDatabase: DB creation stack trace", ioe)
                }
                val extDB = SQLiteDatabase.openDatabase(name, factory, SQLiteDatabase.CREATE_IF_NECESSARY)

                val synchronousStatement = extDB.compileStatement("PRAGMA synchronous")
                val synval: Long
                try {
                    synval = synchronousStatement.simpleQueryForLong()
                } finally {
                    synchronousStatement.close()
                }
                log.debug("Synchronous=" + synval + "+++++++++++++++")

                var statement: SQLiteStatement? = null
                // A locked database gives an empty journal value for the log; other exceptions
                // propagate, and a compiled statement is always closed.
                val journal: String = try {
                    statement = extDB.compileStatement("PRAGMA journal_mode")
                    statement.simpleQueryForString()
                } catch (e: SQLiteDatabaseLockedException) {
                    ""
                } finally {
                    statement?.close()
                }
                log.debug("Journal=$journal+++++++++++++++")
                return extDB
            }
            return SQLiteDatabase.openDatabase(name, factory, SQLiteDatabase.OPEN_READWRITE)
        }
        return null
    }

    /**
     * Handles a return to the foreground: it clears appStarted and inBackground, restarts the
     * websocket handling and refreshes config and user info.
     */
    fun onAppForeground() {
        // Only foregrounds after the first one record the launch time. The first one after launch takes
        // the other branch.
        if (!appStarted) {
            recordLaunchTime(this)
        } else {
            EverhubConfigHolder.getInstance()
        }
        // The profile fetch happens only on the first foreground after a cold start, for a
        // signed-in user, when the discovery_homepage_visible config is true (false when absent).
        if (appStarted && UserProfileManager.isLoggedIn()
                && ConfigManager.getInstance().getConfig("discovery_homepage_visible", false)) {
            UserProfileManager.getInstance().fetchUserProfile()
        }
        appStarted = false
        inBackground = false
        val intent = Intent(getAppContext(), WebSocketService::class.java)
        // The service is stopped before refresh so that EvernoteWebSocketService.refresh starts
        // from the current account list; a refresh error is only logged.
        getAppContext()!!.stopService(intent)
        try {
            EvernoteWebSocketService.refresh(appContext!!, ServiceLocator.accountManager().getAccounts())
        } catch (e: Exception) {
            log.warnWithThrowable("Error refreshing WebSocketService", e)
        }
        ConfigManager.getInstance().refreshIfNeeded()
        KUserInfoManager.fetch()
        // Back in the app: the collections home checks the clipboard for a link or text copied meanwhile.
        bus.RxBus.getDefault().post(RxCheckRemindClipperBean())
    }

    fun onAppBackground() {
        // Read through isInBackground; it starts true in the companion, so the app counts as in
        // the background until the first onAppForeground.
        inBackground = true
        // The close event is sent only when UiUtils.isPrivacyPolicyAgreed() is true.
        if (UiUtils.isPrivacyPolicyAgreed()) {
            EldarenTracker.sendEvent("appclose", "appclose", null)
        }
        // The run end is recorded on every move to the background, whatever the privacy-policy
        // state.
        ScreenShotManager.getOrCreate(this).recordRunEnd()
    }

    /**
     * Pairs a raw resource id with the file name it is written to under the data path.
     */
    internal class ScriptResource(@JvmField val resId: Int, @JvmField val fileName: String)

    companion object {
        /**
         * Assigned in initializeLibraries from BuildInfo; false until then and in forked
         * processes.
         */
        private var bootFlag = false
        private var instance: Evernote? = null
        private var appContext: Context? = null
        /**
         * Read and written only through the synchronized isReady and markReady, which share the
         * companion's lock.
         */
        private var ready = false
        private var lastNotificationTapTime: Long = 0L

        @JvmField
        var channelName: String? = null

        @JvmField
        internal val log = TaggedLogger.forName("Evernote")

        private var inBackground = true
        private var offline = false
        /**
         * -2 means the value has not been loaded yet and -1 means no crash is stored;
         * crashedWithin resolves the first state lazily.
         */
        private var lastCrashTime = -2L
        /**
         * Lock object for openOrCreateDatabase.
         */
        private val dbLock = Any()

        @JvmField
        var svgCrashCount = 0

        @JvmField
        var testMode = false

        /**
         * -1 means no deep link in this process, which makes wasDeepLinkedRecently return false.
         */
        private var lastDeepLinkTime: Long = -1L

        @JvmField
        internal val rawScripts = arrayOf(
                ScriptResource(com.obnevio.eldaren.R.raw.js_note_script, ".note_script.js"),
                ScriptResource(com.obnevio.eldaren.R.raw.js_edit_note_script, ".edit_note_script.js"))

        /**
         * Acts only when the account is non-null and saveProperty is true, and then passes true
         * for every warm-up option.
         */
        @JvmStatic
        fun triggerAccountSync(account: AbstractAccount?, saveProperty: Boolean) {
            if (account != null && saveProperty) {
                startWarmupThread(account, true, true, true, true, true, true)
            }
        }

        @JvmStatic
        fun startWarmupThread(account: AbstractAccount?, forceSync: Boolean, includeNotes: Boolean,
                              includeNotebooks: Boolean, includeTags: Boolean, includeResources: Boolean,
                              includeLinked: Boolean) {
            // The thread only reads the SVG crash counter.
            Thread {
                val count = svgCrashCount
            }.start()
        }

        @JvmStatic
        fun recordLaunchTime(context: Context) {
            Thread {
                val prefs = PreferenceHelper.getPackagePreferences(context)
                val currentTime = System.currentTimeMillis()
                prefs.edit().putLong("last_launch_time", currentTime).apply()
            }.start()
        }

        @JvmStatic
        fun wasDeepLinkedRecently(): Boolean {
            val deepLinkTime = lastDeepLinkTime
            // The window is 10 * 60 * 1000 = 600000 ms; a value below 0 counts as never
            // deep-linked.
            return deepLinkTime >= 0L && !TimeUtils.hasElapsed(deepLinkTime, 10 * 60 * 1000L)
        }

        @JvmStatic
        fun wasNotifiedRecently(): Boolean {
            val tapTime = lastNotificationTapTime
            // Uses the same 600000 ms window; the timestamp is set by onNotificationTapped.
            return tapTime >= 0L && !TimeUtils.hasElapsed(tapTime, 10 * 60 * 1000L)
        }

        @JvmStatic
        fun attachLeakWatcher(context: Context?, `object`: Any?) {
            // Returns at once unless the LEAK_CANARY test preference is on.
            if (!Pref.Test.LEAK_CANARY.value()) {
                return
            }
            if (context != null && context.applicationContext != null && `object` != null) {
                // Casts the application context to Evernote, which throws ClassCastException if
                // the application class is a different one.
                val leakWatcher = (context.applicationContext as Evernote).leakWatcher
            }
        }

        @JvmStatic
        fun generateUuid(): String {
            // Each call returns a new random version-4 UUID in its 36-character string form;
            // generateGuid returns the same kind of value.
            return UUID.randomUUID().toString()
        }

        @JvmStatic
        fun generateGuid(): String = generateUuid()

        @JvmStatic
        fun getInstance(): Evernote? {
            return instance
        }

        @JvmStatic
        fun getAppContext(): Context {
            // Throws NullPointerException before onCreate has run or after setAppContext(null).
            return appContext!!
        }

        @JvmStatic
        fun getEvernoteApplicationContext(): Context = getAppContext()

        @JvmStatic
        fun crashedWithin(duration: Long): Boolean {
            // Lazily load the last crash time.
            if (lastCrashTime == -2L) {
                // Loaded once; later calls reuse the cached value even if LAST_CRASH_TIME changes
                // afterwards.
                lastCrashTime = PreferenceHelper.getLong("LAST_CRASH_TIME", -1L)
            }
            val crashTime = lastCrashTime
            // A stored -1 returns false for any duration; otherwise the answer comes from
            // TimeUtils.hasElapsed on the crash time.
            return crashTime != -1L && !TimeUtils.hasElapsed(crashTime, duration)
        }

        @JvmStatic
        fun isSvgCrashLoop(): Boolean {
            // Counts 0 to 2 are not a loop and 3 or more are; the count comes from SVG_CRASH_COUNT
            // at start-up.
            return svgCrashCount >= 3
        }

        @JvmStatic
        @Synchronized
        fun isReady(): Boolean {
            // Stays false until the startup thread in initializeLibraries reaches markReady.
            return ready
        }

        @JvmStatic
        fun isInBackground(): Boolean {
            return inBackground
        }

        @JvmStatic
        @Synchronized
        fun isOffline(): Boolean {
            return offline
        }

        @JvmStatic
        fun isFeatureEnabled(): Boolean {
            // On internal builds a set FORCE_PROMO_FLAG overrides everything; otherwise
            // PromoManager is created first and then asked for the preload flag.
            if (ServiceLocator.features().isInternalBuild) {
                val forcePromoFlag = Pref.Test.FORCE_PROMO_FLAG
                if (forcePromoFlag.isSet()) {
                    return forcePromoFlag.value()
                }
            }
            PromoManager.getInstance(appContext)
            return PromoManager.fetchPreloadFlag(false)
        }

        @JvmStatic
        fun isBootMode(): Boolean {
            return bootFlag
        }

        /**
         * Store- or OEM-restricted build: the same flag as isBootMode.
         */
        @JvmStatic
        fun isBootFlag(): Boolean {
            return bootFlag
        }

        /**
         * Neither an internal, a debug nor a dev build.
         */
        @JvmStatic
        fun isPublicBuild(): Boolean = isReleaseBuild()

        @JvmStatic
        fun isReleaseBuild(): Boolean {
            // Requires appContext to be set; a build counts as release only when it is neither
            // internal, debug nor dev.
            val buildInfo = BuildInfo.getInstance(appContext!!)
            return !buildInfo.isInternalBuild() && !buildInfo.isDebugBuild() && !buildInfo.isDevBuild()
        }

        @JvmStatic
        @Synchronized
        fun markReady() {
            ready = true
        }

        @JvmStatic
        fun runInactiveTasks() {
            try {
                // Runs on its own thread so compaction and cleaning stay off the caller's thread.
                Thread {
                    try {
                        for (account in ServiceLocator.accountManager().getAccounts()) {
                            try {
                                log.debug("runInactiveTasks:trying to compact thumbnails")
                                val startTime = System.nanoTime()
                                // A compaction failure is logged, and temp cleaning still runs for
                                // that account.
                                ThumbnailCompactor.compact(account)
                                // Elapsed nanoseconds divided by 1000000 give milliseconds, for
                                // example 2500000 ns logs 2.
                                log.debug("runInactiveTasks:done compacting thumbnails time = "
                                        + (System.nanoTime() - startTime) / 1000000L)
                            } catch (t: Throwable) {
                                log.errorWithThrowable("runInactiveTasks", t)
                            }
                            // An exception here reaches the outer catch and stops the loop for the
                            // remaining accounts.
                            TempFileCleaner.clean(account)
                        }
                    } catch (t: Throwable) {
                        log.errorWithThrowable("runInactiveTasks :: failed to clean temp files", t)
                    }
                }.start()
            } catch (t: Throwable) {
                log.errorWithThrowable("runInactiveTasks", t)
            }
        }

        @JvmStatic
        fun onDeepLinked(account: AbstractAccount?) {
            log.debug("App was deep-linked.")
            // Starts the 10-minute window that wasDeepLinkedRecently checks.
            lastDeepLinkTime = System.currentTimeMillis()
            MessageManager.getInstance()
        }

        @JvmStatic
        fun setAppContext(context: Context?) {
            // Replaces the context that getAppContext and the other static helpers use.
            appContext = context
        }

        @JvmStatic
        @Synchronized
        fun setOffline(isOffline: Boolean) {
            offline = isOffline
        }

        @JvmStatic
        fun onNotificationTapped(account: AbstractAccount?) {
            log.debug("Notifications tapped.")
            // Starts the 10-minute window that wasNotifiedRecently checks.
            lastNotificationTapTime = System.currentTimeMillis()
            MessageManager.getInstance()
        }

        @JvmStatic
        fun isEvernoteChina(): Boolean {
            // A session service decides the answer by its name; with no service the answer comes
            // from the configured locale, which needs appContext to be set.
            val service = SessionHelper.getInstance().getService()
            val context = appContext
            return if (service != null) {
                "Evernote-China" == service.name
            } else ConfigUtil.isChinaLocale(context!!.resources.configuration.locale)
        }
    }
}
