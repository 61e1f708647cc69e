/*
 * A process-wide singleton that extends ServiceLocator and hands out the app's shared services
 * through its locate overrides. init must run before the locators for the purchase client, sync
 * scheduler, service binder and visibility tracker, because those fields are set only there and
 * are read with !!. The HTTP client, web clip controller and background web clipper are built on
 * first request, using double-checked locking on the object itself. The collect helper and the
 * process object come from Kotlin lazy instead. The remaining locators forward to each class's own
 * getInstance or static accessor and keep no state here.
 */
package com.evernote.util

import analytics.AnalyticsTracker
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import billing.InAppBillingService
import clock.RandomDelaySource
import app.collect.CollectAvailability
import app.collect.CollectCheck
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.PreferenceHelper
import com.evernote.ServiceBinder
import com.evernote.android.collect.CollectManager
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.SyncScheduler
import com.evernote.client.gtm.ContainerManager
import com.evernote.client.gtm.Experiment
import com.evernote.client.gtm.ExperimentHolder
import com.evernote.clipper.BackgroundWebClipper
import com.evernote.preferences.AppPreferencesHelper
import com.evernote.preferences.PreferencesHelper
import com.obnevio.clipper.WebClipController
import okhttp3.OkHttpClient as HttpClient
import component.ComponentRegistry
import process.EvernoteProcess
import process.EvernoteProcessImpl
import app.worker.BuildInfo
import release.ReleaseType
import storage.SdCardDialogs
import visibility.VisibilityTracker

/**
 * All the key Evernote services in one place.  Singleton. Configure servicelocator to locate services.
 */

object EvernoteServiceLocator : ServiceLocator() {
    /**
     * Must be set before locateCollectAvailableHelper is first called, because the lazy
     * initializer reads it with !! and throws while it is null.
     */
    var releaseType: ReleaseType? = null

    /**
     * Read and written only inside synchronized(this), so once it is true every later init call
     * returns at once.
     */
    private var inited = false
    /**
     * The whole body holds the object's lock, so a concurrent caller waits until the first call
     * has assigned every field.
     */
    override fun init() {
        synchronized(this) {
            if (inited) {
                return
            }
            val appContext = Evernote.getAppContext()
            ComponentRegistry
                    .getComponent(appContext, EvernoteComponent::class.java).injectUtil(this)
            purchaseServiceClient = ENPurchaseServiceClient()
            foregroundSyncManager = SyncScheduler(HandlerScheduler(Looper.getMainLooper()), appContext, CommonUtils(), RandomDelaySource())
            serviceBinder = com.davemorrissey.labs.subscaleview.EldarenUtil()
            // The cast assumes the app context is the Application instance; any other Context type
            // makes this throw ClassCastException.
            visibilityTracker = VisibilityTracker(appContext as Application)
            // Set only after every assignment above, so a throw part-way through leaves it false
            // and the next init call starts again.
            inited = true
        }
    }
    /**
     * These stay null until init runs, and their locators throw before that.
     */
    private var foregroundSyncManager: SyncScheduler? = null
    private var serviceBinder: ServiceBinder? = null
    private var purchaseServiceClient: ENPurchaseServiceClient? = null

    /**
     * Stays null until locateWebClipper builds it; init never touches it.
     */
    private var webClipper: BackgroundWebClipper? = null

    private var webClipController: WebClipController? = null
    var visibilityTracker: VisibilityTracker? = null

    /**
     * Built in locateHttpClient and set back to null by reloadHttpClient, so the next request
     * builds a new client.
     */
    private var httpClient: HttpClient? = null
    /**
     * Kotlin lazy is synchronized by default, so concurrent first calls build only one
     * CollectAvailability. It reads the account manager, clock, collect settings, test prefs and
     * releaseType at that moment.
     */
    private val collectAvailableHelper: Lazy<CollectCheck> = lazy {
        CollectAvailability(
            ServiceLocator.accountManager(),
            ExperimentHolder(Experiment.COLLECT_TEST),
            ServiceLocator.clock(),
            CollectManager.getInstance(Evernote.getAppContext()).getSettings(),
            ServiceLocator.prefs().test(),
            releaseType!!
        )
    }
    private val evernoteProcess: Lazy<EvernoteProcess> = lazy {
        EvernoteProcessImpl()
    }

    override fun locateCollectAvailableHelper(): CollectCheck {
        return collectAvailableHelper.value
    }

    override fun locateENPurchaseServiceClient(): ENPurchaseServiceClient {
        return purchaseServiceClient!!
    }

    override fun locateEvernoteProcess(): EvernoteProcess {
        return evernoteProcess.value
    }

    override fun locateForegroundSyncManager(): SyncScheduler {
        return foregroundSyncManager!!
    }

    override fun locateGoogleAnalytics(context: Context): AnalyticsTracker {
        return AnalyticsTracker.getInstance(context)
    }

    override fun locateGoogleInAppBillingService(service: IBinder): InAppBillingService {
        return InAppBillingService.Binding.fromBinder(service)
    }

    override fun locateHttpClient(): HttpClient {
        // The outer check skips locking once a client exists. The inner check stops a thread that
        // waited on the lock from replacing the client another thread has just built.
        if (httpClient == null) {
            synchronized(this) {
                if (httpClient == null) {
                    httpClient = HttpClient()
                }
            }
        }
        return httpClient!!
    }

    override fun locatePreferences(): SharedPreferences {
        return PreferenceHelper.getDefaultPreferences()
    }

    override fun locatePreferencesHelper(): PreferencesHelper {
        return AppPreferencesHelper.DEFAULT
    }

    override fun locateReleaseProperties(): BuildInfo {
        return BuildInfo.getInstance(Evernote.getAppContext())
    }

    override fun locateSDCardManager(context: Context): SdCardDialogs {
        return SdCardDialogs.getInstance(context)
    }

    override fun locateServiceBinder(): ServiceBinder {
        return serviceBinder!!
    }

    override fun locateSplitTesting(): ContainerManager {
        return ContainerManager.getInstance()
    }

    override fun locateTestPreferences(): SharedPreferences {
        return PreferenceHelper.getTestPreferences()
    }

    override fun locateVisibilityTracker(): VisibilityTracker {
        return visibilityTracker!!
    }

    override fun locateWebClipController(): WebClipController {
        // Same double-checked pattern as locateHttpClient.
        if (webClipController == null) {
            synchronized(this) {
                if (webClipController == null) {
                    // The Handler is bound to the main looper, so anything posted to it runs on
                    // the UI thread.
                    webClipController = WebClipController(Evernote.getAppContext(), Handler(Looper.getMainLooper()))
                }
            }
        }
        return webClipController!!
    }

    override fun locateWebClipper(): BackgroundWebClipper {
        // Same double-checked pattern as locateHttpClient, building a separate object from the web
        // clip controller.
        if (webClipper == null) {
            synchronized(this) {
                if (webClipper == null) {
                    webClipper = BackgroundWebClipper(Evernote.getAppContext(), Handler(Looper.getMainLooper()))
                }
            }
        }
        return webClipper!!
    }

    /**
     * Only drops the reference; the next locateHttpClient call builds a fresh client, and callers
     * already holding the old one keep it.
     */
    fun reloadHttpClient() {
        httpClient = null
    }
}
