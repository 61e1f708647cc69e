/*
 * Declares the accessors and inject methods a dependency component for the app must implement, on
 * top of the members of the six interfaces it extends.
 */
package com.evernote

import com.evernote.android.firebase.FirebaseHelper
import com.evernote.client.AccountManager
import com.evernote.client.SyncEventManager
import com.evernote.client.tracker.TrackerProvider
import com.evernote.ui.NotebookFragmentBinder
import com.evernote.ui.NoteListFragmentBinder
import com.evernote.ui.SplitTestPreferenceBinder
import com.evernote.util.AuthCookieManager
import com.evernote.util.EvernoteServiceLocator
import com.evernote.util.Features
import com.evernote.util.FileManager
import app.logging.LogManagerProvider
import clock.Clock
import app.network.connectivity.ConnectivityStream
import app.factory.ShareIntentHelper
import editor.EditorManager
import com.evernote.android.experiment.ExperimentProvider
import com.evernote.android.arch.appstart.AppStartComponent
import com.evernote.android.plurals.PluralsFormatterType

/**
 * Extends the component interfaces that callers look up through ComponentRegistry, so an
 * implementation must provide every member they declare as well as the ones below.
 */
interface EvernoteComponent : AppStartComponent, PluralsFormatterType, LogManagerProvider,
    NotebookFragmentBinder, NoteListFragmentBinder, SplitTestPreferenceBinder {

    /**
     * The eleven accessors from here through miscComponent return nullable types, so callers must
     * handle null; clock, webViewComponent and workspaceDashboardLoader return non-null values.
     */
    fun networkComponent(): EditorManager?
    fun schedulerComponent(): ConnectivityStream?
    fun experimentComponent(): ExperimentProvider?
    fun composerComponent(): ShareIntentHelper?
    fun featuresComponent(): Features?
    fun userComponent(): SyncEventManager?
    fun fileComponent(): FileManager?
    fun firebaseComponent(): FirebaseHelper?
    fun clientComponent(): AccountManager?
    fun trackerComponent(): TrackerProvider?
    fun miscComponent(): AuthCookieManager?
    fun clock(): Clock
    fun webViewComponent(): com.evernote.android.ce.webview.WebViewComponent
    fun workspaceDashboardLoader(): com.evernote.ui.workspace.detail.WorkspaceDashboardLoader

    /**
     * These return nothing, so their only effect is on the passed Evernote or
     * EvernoteServiceLocator object.
     */
    fun injectEvernote(evernote: Evernote)
    fun injectUtil(evernoteServiceLocator: EvernoteServiceLocator)


    /**
     * Declares no members, so any class can implement it without adding code.
     */
    interface ComponentMarker
}
