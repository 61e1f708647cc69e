/*
 * Serves as the application's hand-written dependency container. Most shared objects are lazy
 * properties, built from the Evernote application on first use and returned unchanged after that.
 * A few accessors (miscComponent, getTemplateUrlProvider, componentBuilder) create a new object on
 * every call. Per-account components live in a map guarded by its own lock. Each store lookup
 * first brings that map in line with the account manager's current accounts, so an account that is
 * gone loses its component and a new account gains one. Builder needs appModule before build.
 */
package com.evernote

import com.evernote.ui.workspace.detail.WorkspaceDetailHelper
import android.content.Context
import android.os.Build
import app.factory.ShareIntentHelper
import app.logging.LogFileMapProvider
import app.logging.LogManager
import app.logging.ProcessLogConfigurator
import app.network.connectivity.ConnectivityStream
import app.network.connectivity.NetworkConnectivityProvider
import app.notification.channel.NoOpChannelHandler
import app.notification.channel.NotificationChannelSetup
import app.thread.MainThreadDispatcher
import app.template.TemplateUrlProvider
import app.thread.MainThreadFinder
import clock.Clock
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.AppStartManager
import com.evernote.android.experiment.ExperimentProvider
import com.evernote.android.experiment.firebase.FirebaseExperiments
import com.evernote.android.firebase.FirebaseHelper
import com.evernote.android.plurals.PluralFormatter
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountComponent
import com.evernote.client.AccountManager
import com.evernote.client.ClientComponent
import com.evernote.client.SyncEventManager
import com.evernote.client.SyncEventManagerImpl
import com.evernote.client.tracker.TrackerProvider
import com.evernote.ui.HomeActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.SplashComponent
import com.evernote.ui.SplitTestPreferenceActivity
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.util.AuthCookieManager
import com.evernote.util.EvernoteServiceLocator
import com.evernote.util.EvernoteStorage
import com.evernote.util.FeatureAvailabilityImpl
import com.evernote.util.Features
import com.evernote.util.FileManager
import com.obnevio.eldaren.editor.kollectiondetail.SolviraDetailComposer
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import com.obnevio.jalnolix.web.GraphComposer
import editor.EditorManager
import io.reactivex.schedulers.Schedulers
import javax.inject.Provider
import com.evernote.android.ce.webview.WebViewComponent
import com.evernote.android.ce.webview.WebViewSettings
import com.evernote.ui.workspace.detail.WorkspaceDashboardLoader
import release.ReleaseType
import template.TemplateSwitch

/**
 * The application's component: builds each object the first time it is asked for, from the
 * application context, and hands the same object out after that. Also serves the start screen's
 * and the client's lookups through ComponentRegistry, and the account components: the current
 * account's directly, every account's through [store].
 */
class DaggerEvernoteComponent private constructor(private val app: Evernote) :
    EvernoteComponent, SplashComponent, ClientComponent, AccountComponent,
    com.evernote.ui.templates.gallery.TemplateGalleryComponentFactory {

    /**
     * Hands out the application itself as the Context for objects that take a provider, here the
     * log file map.
     */
    private val contextProvider = Provider<Context> { app }

    /**
     * Kotlin's default lazy is synchronized, so each of these is built once even when it is first
     * asked for from several threads.
     */
    private val appStartManager by lazy { AppStartManager(app) }
    @get:JvmName("pluralFormatterValue")
    private val pluralFormatter by lazy { PluralFormatter(app) }
    /**
     * The JVM getter is renamed because getLogManager is already the name of the public override
     * below.
     */
    @get:JvmName("logManagerValue")
    private val logManager by lazy {
        // The log file map is read once and used both to set up the main process's logging and as
        // the manager's file set; log work runs on the IO scheduler.
        val logFiles = LogFileMapProvider(contextProvider).get()
        LogManager(app, ProcessLogConfigurator(AppProcess.MAIN, logFiles), ReleaseType.CURRENT, logFiles, Schedulers.io())
    }
    private val editorManager by lazy { EditorManager() }
    private val connectivity by lazy { NetworkConnectivityProvider(app) }
    private val experiments by lazy { ExperimentProvider() }
    private val firebaseExperiments by lazy { FirebaseExperiments() }
    private val shareIntentHelper by lazy { ShareIntentHelper(app) }
    private val firebaseHelper by lazy { FirebaseHelper(app) }
    /**
     * Feature checks need the Firebase helper, so first use of features also builds
     * firebaseHelper; main-thread work goes through a dispatcher over MainThreadFinder.
     */
    private val features by lazy { FeatureAvailabilityImpl(app, MainThreadDispatcher(MainThreadFinder), firebaseHelper) }
    private val syncEvents by lazy { SyncEventManagerImpl() }
    private val storage by lazy { EvernoteStorage() }
    private val accountManager by lazy { AccountManager() }
    private val tracker by lazy { TrackerProvider() }
    private val templateSwitch by lazy { TemplateSwitch() }
    /**
     * Cache of per-account components; it is read or changed only inside
     * synchronized(accountComponents) in byAccount.
     */
    private val accountComponents = HashMap<AbstractAccount, AccountComponent>()
    private val store = object : AccountComponent.Store {
        // Returns a copy, so callers can iterate it while another thread changes the cache.
        override fun byAccount(): Map<AbstractAccount, AccountComponent> = synchronized(accountComponents) {
            val accounts = accountManager.getAccounts()
            // With A and B cached and the manager listing B and C, A's entry is removed here and
            // the loop below adds C, keeping B's existing component.
            accountComponents.keys.retainAll { it in accounts }
            for (account in accounts) {
                // getOrPut keeps an existing account's component, so repeated calls hand out the
                // same AccountScope for as long as the account stays listed.
                accountComponents.getOrPut(account) { AccountScope(account) }
            }
            HashMap(accountComponents)
        }
    }

    override fun appStartManager(): AppStartManager = appStartManager

    override fun pluralFormatter(): PluralFormatter = pluralFormatter

    override fun getLogManager(): LogManager = logManager

    /**
     * These accessor names do not match what they return; the return type, not the name, tells
     * which shared object comes back, here the editor manager.
     */
    override fun networkComponent(): EditorManager = editorManager

    override fun schedulerComponent(): ConnectivityStream = connectivity

    override fun experimentComponent(): ExperimentProvider = experiments

    override fun composerComponent(): ShareIntentHelper = shareIntentHelper

    override fun featuresComponent(): Features = features

    override fun userComponent(): SyncEventManager = syncEvents

    override fun fileComponent(): FileManager = storage

    override fun firebaseComponent(): FirebaseHelper = firebaseHelper

    override fun clientComponent(): AccountManager = accountManager

    override fun trackerComponent(): TrackerProvider = tracker

    /** Each call gives a new cookie manager. */
    override fun miscComponent(): AuthCookieManager = AuthCookieManager()

    /**
     * Clock.SYSTEM is a single object, so every caller gets the same system clock.
     */
    override fun clock(): Clock = Clock.SYSTEM

    /**
     * The settings are built once, and the provider lambda returns that same object on every call.
     */
    private val webViewComponent by lazy {
        val settings = WebViewSettings(app)
        object : WebViewComponent {
            override fun settingsProvider() = WebViewComponent.SettingsProvider { settings }
        }
    }

    override fun webViewComponent(): WebViewComponent = webViewComponent

    private val workspaceDashboardLoader by lazy { WorkspaceDashboardLoader() }

    override fun workspaceDashboardLoader(): WorkspaceDashboardLoader = workspaceDashboardLoader

    override fun templateSwitch(): TemplateSwitch = templateSwitch

    /**
     * Fills the application's fields; NotificationChannelSetup and WorkspaceDetailHelper are
     * created anew on each call rather than kept in this component.
     */
    override fun injectEvernote(evernote: Evernote) {
        // Notification channels exist from Android 8.0 on.
        evernote.channelHandler = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) NotificationChannelSetup() else NoOpChannelHandler
        evernote.workspaceDetailHelper = WorkspaceDetailHelper()
    }

    override fun injectUtil(evernoteServiceLocator: EvernoteServiceLocator) {
        evernoteServiceLocator.releaseType = ReleaseType.CURRENT
    }

    /**
     * The note list gets the same plural formatter as pluralFormatter() and the Firebase
     * experiments object, not the ExperimentProvider from experimentComponent.
     */
    override fun bindFragment(fragment: NoteListFragment) {
        fragment.pluralsFormatter = pluralFormatter
        fragment.experimentManager = firebaseExperiments
    }

    /** The notebook list takes nothing from this component. */
    override fun bindNotebookFragment(fragment: NotebookFragment) {
    }

    /** The split-test settings screen takes nothing from this component. */
    override fun bindActivity(activity: SplitTestPreferenceActivity) {
    }

    /** The start screen takes nothing from this component. */
    override fun inject(activity: HomeActivity) {
    }

    /**
     * The same store object that each AccountScope returns, so every route reaches one shared
     * cache.
     */
    override fun store(): AccountComponent.Store = store

    /** The current account's template URLs. */
    override fun getTemplateUrlProvider(): TemplateUrlProvider = TemplateUrlProvider(accountManager.getAccount())

    /** The template gallery's objects, for the current account. */
    override fun componentBuilder(): com.evernote.ui.templates.gallery.TemplateGalleryComponent.Builder =
        com.evernote.ui.templates.gallery.TemplateGalleryComponent.Builder(accountManager.getAccount(), features)

    /**
     * Composers get the shared, lazily built EditorManager; GraphComposer takes it through a
     * field, the other two through a setter.
     */
    override fun inject(composer: GraphComposer) {
        composer.mEditorManager = editorManager
    }

    override fun inject(composer: QuickNoteEditorComposer) {
        composer.setMEditorManager(editorManager)
    }

    override fun inject(composer: SolviraDetailComposer) {
        composer.setMEditorManager(editorManager)
    }

    /** One account's component: its own template URLs, the rest shared with the application's. */
    private inner class AccountScope(private val account: AbstractAccount) : AccountComponent {

        override fun store(): AccountComponent.Store = store

        /**
         * Builds template URLs from this scope's own account rather than from the account
         * manager's current account.
         */
        override fun getTemplateUrlProvider(): TemplateUrlProvider = TemplateUrlProvider(account)

        /**
         * Passes to the outer component, so composers injected through any account scope share the
         * one EditorManager.
         */
        override fun inject(composer: GraphComposer) = this@DaggerEvernoteComponent.inject(composer)

        override fun inject(composer: QuickNoteEditorComposer) = this@DaggerEvernoteComponent.inject(composer)

        override fun inject(composer: SolviraDetailComposer) = this@DaggerEvernoteComponent.inject(composer)
    }

    class Builder internal constructor() {
        private var app: Evernote? = null

        fun appModule(app: Evernote): Builder {
            this.app = app
            return this
        }

        /**
         * checkNotNull throws IllegalStateException with this message when appModule was never
         * called.
         */
        fun build(): EvernoteComponent = DaggerEvernoteComponent(checkNotNull(app) { "appModule must be set" })
    }

    companion object {
        /**
         * Lets Java callers write DaggerEvernoteComponent.builder().
         */
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
