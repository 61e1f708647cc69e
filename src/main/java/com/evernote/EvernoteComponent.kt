package com.evernote

import com.evernote.android.firebase.FirebaseHelper
import com.evernote.android.multishotcamera.magic.MagicCameraComponentCreator
import com.evernote.client.AccountManager
import com.evernote.client.SyncEventManager
import com.evernote.client.tracker.TrackerProvider
import com.evernote.messages.EvernoteGCM
import com.evernote.ui.NotebookFragmentBinder
import com.evernote.ui.NoteListFragmentBinder
import com.evernote.ui.SplitTestPreferenceBinder
import com.evernote.ui.pinlock.FingerprintFragmentComponent
import com.evernote.ui.pinlock.PinLockComponent
import com.evernote.util.AuthCookieManager
import com.evernote.util.EvernoteServiceLocator
import com.evernote.util.Features
import com.evernote.util.FileManager
import app.logging.LogManagerProvider
import app.network.connectivity.ConnectivityStream
import app.factory.ShareIntentHelper
import editor.EditorManager
import app.database.DatabaseProvider
import com.evernote.android.experiment.ExperimentProvider
import com.evernote.ui.ActivityComponent
import com.evernote.ui.workspace.detail.WorkspaceDetailFactory
import com.evernote.android.ce.webview.WebviewComponent
import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.android.experiment.firebase.ExperimentFirebaseComponent
import com.evernote.client.SyncComponent
import com.evernote.messaging.MessagingComponent
import com.evernote.note.composer.richtext.ce.RichTextComposerComponent
import com.evernote.ui.landing.LandingComponent
import com.evernote.util.crash.CrashComponent
import com.evernote.client.gtm.tests.GtmTestsComponent
import app.setup.SetupComponent
import app.factory.FactoryComponent
import app.screen.ScreenComponent
import app.badge.BadgeComponent

/**
 * Extends many component interfaces, so an implementation must provide every member they declare
 * as well as the ones below.
 */
interface EvernoteComponent : MagicCameraComponentCreator, AppStartComponent,
    PluralsFormatterType, SetupComponent, SyncComponent, CrashComponent,
        MessagingComponent, PinLockComponent, FingerprintFragmentComponent, BadgeComponent,
    FactoryComponent, RichTextComposerComponent, LogManagerProvider, ActivityComponent,
    LandingComponent,
    NotebookFragmentBinder, NoteListFragmentBinder, ExperimentFirebaseComponent,
    SplitTestPreferenceBinder, ScreenComponent, GtmTestsComponent {

    /**
     * Every accessor here returns a nullable type, so each caller must handle a null result. Go by
     * the return type rather than the accessor name, since the two differ, as with
     * networkComponent returning EditorManager.
     */
    fun databaseComponent(): DatabaseProvider?
    fun workspaceDetailComponent(): WorkspaceDetailFactory?
    fun networkComponent(): EditorManager?
    fun schedulerComponent(): ConnectivityStream?
    fun webviewComponent(): WebviewComponent?
    fun experimentComponent(): ExperimentProvider?
    fun composerComponent(): ShareIntentHelper?
    fun gcm(): EvernoteGCM?
    fun featuresComponent(): Features?
    fun userComponent(): SyncEventManager?
    fun fileComponent(): FileManager?
    fun firebaseComponent(): FirebaseHelper?
    fun clientComponent(): AccountManager?
    fun trackerComponent(): TrackerProvider?
    fun miscComponent(): AuthCookieManager?

    fun injectEvernote(evernote: Evernote)
    /**
     * Both inject methods return nothing and take the object to be filled as their only argument.
     */
    fun injectUtil(evernoteServiceLocator: EvernoteServiceLocator)


    /**
     * Declares no members. It serves only as a type for others to implement.
     */
    interface ComponentMarker
}
