/*
 * Resolves app-wide services through two lazily created singletons. One is an installed
 * ServiceLocator subclass whose abstract locate methods back most static accessors. The other is
 * an EvernoteComponent fetched from ComponentRegistry, which backs the account, tracker, features,
 * file, cookie, dashboard, sync-event and clock accessors. get() installs EvernoteServiceLocator
 * on first use when none was set, and set() runs the new locator's init() at once, inside the same
 * class lock that guards both lazy creations. Accessors can be called in any order, since each
 * triggers whatever creation it needs.
 */
package com.evernote.util

import analytics.AnalyticsTracker
import android.content.Context
import android.content.SharedPreferences
import android.os.IBinder
import androidx.annotation.VisibleForTesting
import billing.InAppBillingService
import app.collect.CollectCheck
import com.evernote.Evernote
import com.evernote.EvernoteComponent
import com.evernote.ServiceBinder
import com.evernote.billing.ENPurchaseServiceClient
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountManager
import com.evernote.client.SyncScheduler
import com.evernote.client.SyncEventManager
import com.evernote.client.gtm.ContainerManager
import com.evernote.client.tracker.TrackerProvider
import com.evernote.clipper.BackgroundWebClipper
import com.evernote.preferences.PreferencesHelper
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import com.obnevio.clipper.WebClipController
import component.ComponentRegistry
import logging.TaggedLogger
import okhttp3.OkHttpClient as EvernoteHttpClient
import process.EvernoteProcess
import app.worker.BuildInfo
import storage.SdCardDialogs
import clock.Clock
import visibility.VisibilityTracker
import java.util.concurrent.atomic.AtomicReference

abstract class ServiceLocator {

    /**
     * Called by set() right after the locator is stored, while the class lock is held.
     */
    abstract fun init()

    abstract fun locateEvernoteProcess(): EvernoteProcess

    abstract fun locateForegroundSyncManager(): SyncScheduler

    abstract fun locateHttpClient(): EvernoteHttpClient

    abstract fun locatePreferences(): SharedPreferences

    abstract fun locatePreferencesHelper(): PreferencesHelper

    abstract fun locateSDCardManager(context: Context): SdCardDialogs

    abstract fun locateTestPreferences(): SharedPreferences

    abstract fun locateWebClipper(): BackgroundWebClipper

    abstract fun locateGoogleInAppBillingService(binder: IBinder): InAppBillingService

    abstract fun locateSplitTesting(): ContainerManager

    abstract fun locateReleaseProperties(): BuildInfo

    abstract fun locateVisibilityTracker(): VisibilityTracker

    abstract fun locateServiceBinder(): ServiceBinder

    abstract fun locateGoogleAnalytics(context: Context): AnalyticsTracker

    abstract fun locateWebClipController(): WebClipController

    abstract fun locateCollectAvailableHelper(): CollectCheck

    abstract fun locateENPurchaseServiceClient(): ENPurchaseServiceClient

    companion object {
        /**
         * Null until set() runs or get() installs the default locator.
         */
        private val INSTANCE = AtomicReference<ServiceLocator>()
        /**
         * Volatile so the unlocked first read in getAppComponent sees a component published by
         * another thread.
         */
        @Volatile
        private var appComponent: EvernoteComponent? = null

        @JvmStatic
        fun set(locator: ServiceLocator) {
            // The instance is stored before init() runs. An init() that calls get() therefore
            // receives this locator, and the reentrant lock lets it do so.
            synchronized(ServiceLocator::class.java) {
                INSTANCE.set(locator)
                locator.init()
            }
        }

        @JvmStatic
        fun get(): ServiceLocator {
            // The fast path reads without locking; the lock is taken only while nothing is
            // installed.
            var value = INSTANCE.get()
            if (value == null) {
                synchronized(ServiceLocator::class.java) {
                    // Re-read under the lock so that concurrent first callers install only one
                    // locator.
                    value = INSTANCE.get()
                    if (value == null) {
                        // Both branches log the same line and install EvernoteServiceLocator, so
                        // the result does not depend on svgCrashCount.
                        if (Evernote.svgCrashCount > 0) {
                            TaggedLogger.logInfo("[Evernote] release type = public")
                            set(EvernoteServiceLocator)
                            value = EvernoteServiceLocator
                        } else {
                            TaggedLogger.logInfo("[Evernote] release type = public")
                            set(EvernoteServiceLocator)
                            value = EvernoteServiceLocator
                        }
                    }
                }
            }

            return value!!
        }

        @JvmStatic
        fun defaultAccount(): AbstractAccount {
            // Goes through the component-backed account manager, not through the installed
            // locator.
            return accountManager().getAccount()
        }

        @JvmStatic
        fun purchaseClient(): ENPurchaseServiceClient {
            return get().locateENPurchaseServiceClient()
        }

        @JvmStatic
        fun evernoteProcess(): EvernoteProcess {
            return get().locateEvernoteProcess()
        }

        @JvmStatic
        fun foregroundSync(): SyncScheduler {
            return get().locateForegroundSyncManager()
        }

        @JvmStatic
        fun httpClient(): EvernoteHttpClient {
            return get().locateHttpClient()
        }

        @JvmStatic
        fun testPrefs(): SharedPreferences {
            return get().locateTestPreferences()
        }

        @JvmStatic
        fun prefs(): PreferencesHelper {
            return get().locatePreferencesHelper()
        }

        @JvmStatic
        fun sdCardManager(context: Context): SdCardDialogs {
            return get().locateSDCardManager(context)
        }

        @JvmStatic
        fun webClipper(): BackgroundWebClipper {
            return get().locateWebClipper()
        }

        @JvmStatic
        fun googleInAppBillingService(binder: IBinder): InAppBillingService {
            return get().locateGoogleInAppBillingService(binder)
        }

        @JvmStatic
        fun splitTest(): ContainerManager {
            return get().locateSplitTesting()
        }

        @JvmStatic
        fun releaseProperties(): BuildInfo {
            return get().locateReleaseProperties()
        }

        @JvmStatic
        fun visibility(): VisibilityTracker {
            return get().locateVisibilityTracker()
        }

        @JvmStatic
        fun accountManager(): AccountManager {
            // Component-backed accessors like this one ignore the installed locator, so set() does
            // not change what they return; !! throws if the component yields null.
            return getAppComponent().clientComponent()!!
        }

        @JvmStatic
        fun serviceBinder(): ServiceBinder {
            return get().locateServiceBinder()
        }

        @JvmStatic
        fun tracker(): TrackerProvider {
            return getAppComponent().trackerComponent()!!
        }

        @JvmStatic
        fun features(): Features {
            return getAppComponent().featuresComponent()!!
        }

        @JvmStatic
        fun file(): FileManager {
            return getAppComponent().fileComponent()!!
        }

        @JvmStatic
        fun cookieUtil(): AuthCookieManager {
            return getAppComponent().miscComponent()!!
        }

        @JvmStatic
        fun dashboardLoader(): WorkspaceDashboardLoader {
            // Unlike the neighbouring component accessors, this one returns the value with no null
            // assertion.
            return getAppComponent().workspaceDashboardLoader()
        }

        @JvmStatic
        fun syncEventSender(): SyncEventManager {
            return getAppComponent().userComponent()!!
        }

        @JvmStatic
        fun promotionManager(): promotion.PromotionManager {
            // Returns the PromotionManager object directly, without touching the locator or the
            // component.
            return promotion.PromotionManager
        }

        @JvmStatic
        fun webClipController(): WebClipController {
            return get().locateWebClipController()
        }

        @JvmStatic
        fun clock(): Clock {
            return getAppComponent().clock()
        }

        @JvmStatic
        fun googleAnalytics(context: Context): AnalyticsTracker {
            return get().locateGoogleAnalytics(context)
        }

        @JvmStatic
        fun collectAvailableHelper(): CollectCheck {
            return get().locateCollectAvailableHelper()
        }

        /**
         * Double-checked lazy fetch: the component is resolved from the registry with the app
         * context once and then cached.
         */
        private fun getAppComponent(): EvernoteComponent {
            var component = appComponent
            if (component == null) {
                synchronized(ServiceLocator::class.java) {
                    component = appComponent
                    if (component == null) {
                        val registry = ComponentRegistry.INSTANCE
                        val context = Evernote.getAppContext()
                        component = registry.getComponent(context, EvernoteComponent::class.java)
                        appComponent = component
                    }
                }
            }
            return component!!
        }

        @JvmStatic
        @VisibleForTesting
        fun resetComponent() {
            // The next component-backed accessor fetches the component again; the installed
            // locator is left as it is.
            appComponent = null
        }
    }
}
