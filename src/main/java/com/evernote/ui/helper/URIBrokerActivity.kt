/*
 * Receives incoming links and intents and forwards each to the screen that should handle it. It
 * chooses first by intent action and, in the default case, by the URI's scheme and shape.
 * Note-opening paths go through startNoteActivity, which either starts the note screen at once or,
 * when no app screen is open and PIN lock is off, picks the note's account on a worker thread. On
 * that worker, an unknown note type forces one sync and retry before the main activity starts with
 * the note intent preserved. onCreate finishes afterwards unless that worker has taken over
 * finishing, and tier links are matched by the nested enum's URL prefixes.
 */
package com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import io.reactivex.Single
import com.evernote.Evernote
import com.evernote.billing.BillingUtil
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.messages.promo.ChurnReductionProducer
import com.evernote.messaging.MessageThreadActivity
import com.evernote.messaging.notesoverview.SharedWithMeActivity
import com.evernote.publicinterface.DeepLinkSchemes
import com.evernote.publicinterface.PublicNoteUrl
import com.evernote.ui.ContractNoUiActivity
import com.evernote.ui.ENActivity
import com.evernote.ui.EvernoteNotePickerActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.NoteListAdapter.NoteType
import com.evernote.ui.note.SharedTemplateData
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.ActivityTracker
import com.evernote.util.AppConfig
import com.evernote.util.Features
import com.evernote.util.IntentHelper
import com.evernote.util.IntentUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.SyncUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import com.obnevio.ssologin.YxSsoLoginActivity
import com.obnevio.subapp.SubAppRouter
import app.config.ConfigManager
import app.deeplink.DeepLinkHandler
import ext.com.evernote.ui.helper.startSpaceActivity2
import io.reactivex.internal.functions.Functions
import java.util.Locale
import solvira.SolviraLinkHandler
import logging.TaggedLogger
import io.reactivex.android.schedulers.AndroidSchedulers
import eldaren.nav.EldarenIntents
import app.draft.NoteIntent
import io.reactivex.plugins.RxJavaPlugins
import app.scheme.SchemeHandler
import app.rx.RxSchedulers
import space.NoteAccessHelper
import space.SpaceLinkConverter
import app.splash.SplashPresenter
import text2.LayoutUtils
import tiers.ServiceLevel

/**
 * The activity routes one intent per creation: onCreate picks a target and then finishes, except
 * when a background note open still owns the activity and will finish it itself.
 */
class URIBrokerActivity : ENActivity() {
    /**
     * Returns whether the caller should finish now. It returns false when a worker thread resolves
     * the account and finishes the activity later, and true when the intent was started directly
     * on the calling thread.
     */
    fun startNoteActivity(intent: Intent): Boolean {
        log.debugWithThrowable("startNoteActivity entered: ", null as Throwable?)
        // An empty tracker list means no screen of the app is open, so the active account may not
        // be the right one for this note; with the PIN lock feature enabled the direct start path
        // is always taken.
        if (ActivityTracker.getAllActivities().isEmpty() && !PinLockHelper.isFeatureEnabled()) {
            log.debugWithThrowable("application is not visible, checking if sync and/or account change is needed ...", null as Throwable?)
            val dlg = ProgressDialog(this)
            dlg.setMessage(this.getString(R.string.syncing))
            dlg.setCanceledOnTouchOutside(false)
            // Not cancelable, so the user cannot dismiss the dialog while the worker blocks on the
            // account lookup or a sync.
            dlg.setCancelable(false)
            dlg.setIndeterminate(true)
            dlg.show()
            // A separate thread is needed because openNoteInBackground blocks on blockingGet and
            // awaitSyncComplete, which must not run on the main thread.
            object : Thread() {
                override fun run() {
                    try {
                        openNoteInBackground(intent)
                    } finally {
                        // The dialog is dismissed only while the activity has not exited, and
                        // finish runs in every case, including when openNoteInBackground throws.
                        if (!this@URIBrokerActivity.isExited()) {
                            dlg.dismiss()
                        }
                        this@URIBrokerActivity.finish()
                    }
                }
            }.start()
            // false keeps onCreate from finishing the activity while the worker still uses it.
            return false
        } else {
            log.debugWithThrowable("application is visible or pinlock is enabled. Just start note activity", null as Throwable?)
            startActivity(intent)
            return true
        }
    }

    /**
     * Finds the note GUID, picks the account that should open it, switches the active account if
     * needed and posts a start of the main activity carrying the note intent. With no GUID it
     * shows a toast and returns without starting anything.
     */
    private fun openNoteInBackground(intent: Intent) {
        // The GUID is read from the intent first; only when it is missing is the URI resolved as a
        // note link against the current account.
        var noteGuid = NoteIntent.from(intent).getGuid()
        if (noteGuid == null) {
            val uri = intent.data
            if (NoteAccessHelper.isNoteLink(uri)) {
                val note = NoteAccessHelper.resolveNote(getAccount(), uri)
                if (note != null) {
                    noteGuid = note.guid
                }
            }
        }

        if (noteGuid == null) {
            ToastUtils.showLong(R.string.note_not_found)
            return
        }

        // Starts from the account named in the intent, if any; a null value makes the loop look
        // one up by note GUID.
        var possibleAccount: AbstractAccount? = ServiceLocator.accountManager().getAccountFromIntent(intent)
        // i is 0 on the first pass and 1 on the retry, so the loop body runs at most twice.
        var i = 0

        // A second pass is made when no account was found, e.g. after a forced sync.
        while (true) {
            if (possibleAccount == null) {
                // Looks up the account that holds the note, falling back to the current account;
                // blockingGet waits on this worker thread.
                possibleAccount = NoteEditorHelper.create(noteGuid, getAccount()).withFallback(getAccount()).blockingGet()
            }

            var shouldForceSync = false
            try {
                // Any exception while reading the note type, including from a null account, is
                // logged and the current account choice is kept.
                val noteType = possibleAccount!!.helperSet.getNoteType(noteGuid)
                log.debugWithThrowable("startNoteActivity()::noteType=" + noteType.name, null as Throwable?)
                var checkBusinessAccount = true
                // BUSINESS moves to the primary account when one is found. UNKNOWN on the first
                // pass requests a sync and retry, and on the second pass only warns. Any other
                // type goes on to the business-account check.
                when (noteType) {
                    NoteType.BUSINESS -> {
                        checkBusinessAccount = false
                        possibleAccount = AccountUtils.findPrimaryAccount(possibleAccount) ?: possibleAccount
                    }
                    NoteType.UNKNOWN -> if (i == 0) {
                        shouldForceSync = true
                        checkBusinessAccount = false
                    } else {
                        log.warnWithThrowable("Note type still unknown... Let's resign ourselves to fate", null as Throwable?)
                    }
                    else -> {
                    }
                }

                // The business account is preferred only for note types other than BUSINESS and
                // first-pass UNKNOWN, and never for shared templates, whose account was already
                // put into the intent.
                if (checkBusinessAccount && !intent.getBooleanExtra("URIBrokerActivity_IS_TEMPLATES", false)) {
                    possibleAccount = AccountUtils.findBusinessAccount(possibleAccount) ?: possibleAccount
                }
            } catch (e: Exception) {
                log.errorWithThrowable("Couldn't get note type", e)
            }

            // After a sync the account is cleared so the next pass looks it up again with fresh
            // data; a failed sync clears it too.
            if (shouldForceSync) {
                try {
                    log.warnWithThrowable("Best account not found... Let's try to sync", null as Throwable?)
                    SyncService.sync(SyncService.SyncOptions(false, SyncService.SyncMode.FOREGROUND), "auto sync after failing to find note type for note " + Thread.currentThread().javaClass.name)
                    // Blocks this worker until the foreground sync finishes, so the retry sees the
                    // synced note data.
                    SyncService.awaitSyncComplete()
                    log.warnWithThrowable("Sync done!", null as Throwable?)
                    possibleAccount = null
                } catch (e: Exception) {
                    log.errorWithThrowable("Couldn't get note type", e)
                    possibleAccount = null
                }
            }

            // Retries once. Example: an UNKNOWN type on pass 0 forces a sync and clears the
            // account, i becomes 1, and pass 1 looks the account up again; if the type is still
            // UNKNOWN it proceeds with that account.
            if (possibleAccount == null && i < 1) {
                ++i
                continue
            }

            val ml = ServiceLocator.accountManager()
            // Switches the active account only when the chosen one differs from the current one.
            if (getAccount() != possibleAccount) {
                log.debugWithThrowable("Best account for the note is different from current account. Switching...", null as Throwable?)
                ml.setActiveAccount(possibleAccount)
            }

            // The chosen account is written into the note intent and also into the wrapper that
            // carries the note intent as EXTRA_PRESERVED_INTENT.
            ml.putAccountInIntent(intent, possibleAccount)
            val intent2 = ml.putAccountInIntent(Intent("com.obnevio.action.DUMMY_ACTION")
                    .setClass(this, EldarenMainActivity::class.java)
                    .putExtra("EXTRA_PRESERVED_INTENT", intent), possibleAccount)
            // startActivity is posted to the main looper because this runs on the worker thread;
            // the posted start can run after the finally block has already called finish.
            val handler = Handler(Looper.getMainLooper())
            handler.post(Runnable {
                log.debugWithThrowable("...starting main and then opening the note", null as Throwable?)
                startActivity(intent2)
            })
            // One launch ends the loop; continue above is the only path that repeats it.
            return
        }
    }

    /**
     * Dispatches on the intent action, and the default branch routes by URI. shouldFinish is set
     * to false only when startNoteActivity hands finishing to its worker.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        log.debugWithThrowable(LayoutUtils.newBuilder("URI broker invoked:").append(IntentUtils.describeIntent(intent)).toString(), null as Throwable?)

        // The loading layout is shown only when the config flag deeplink_loading is true, which is
        // also its default.
        if (ConfigManager.getInstance().getConfig("deeplink_loading", true)) {
            setContentView(R.layout.activity_uri_broker)
            log.infoWithThrowable("URIBrokerActivity loading visible = true", null as Throwable?)
        } else {
            log.infoWithThrowable("URIBrokerActivity loading visible = false", null as Throwable?)
        }

        // The URI is tracked only on first creation, so a recreation with saved state does not
        // track it again.
        if (savedInstanceState == null && intent != null) {
            val uri = intent.data
            if (uri != null) {
                Tracker.trackUri(uri.toString())
            }
        }

        var shouldFinish = true
        if (intent != null) {
            val action = intent.action
            when (action) {
                "com.obnevio.action.VIEW_NOTE_TABLET" -> {
                    run {
                        // Copies the intent so the original stays unchanged, points the copy at
                        // the alone-note activity, and lets startNoteActivity decide whether to
                        // finish.
                        val intentAlone = Intent(intent)
                        intentAlone.setClass(this, EldarenIntents.NoteRouter.getAloneNoteActivity())
                        shouldFinish = startNoteActivity(intentAlone)
                    }
                }

                "com.obnevio.action.NOTE_PICKER" -> {
                    run {
                        val intentNotePicker = Intent(intent)
                        intentNotePicker.setClass(this, EvernoteNotePickerActivity::class.java)
                        // setFlags replaces any flags copied from the incoming intent with this
                        // fixed value.
                        intentNotePicker.setFlags(33554432)
                        intentNotePicker.putExtra("IS_PICKER_MODE", true)
                        startActivity(intentNotePicker)
                    }
                }

                "com.obnevio.action.VIEW_MESSAGE_NOTES_OVERVIEW" -> {
                    // The shared-notebook screen is started only when handleAccountSwitch returns
                    // false; the same check guards the other message and note-list actions.
                    if (!IntentHelper.handleAccountSwitch(intent, this)) {
                        run {
                            val intentSharedNotebook = Intent(intent)
                            intentSharedNotebook.setClass(this, SharedWithMeActivity::class.java)
                            startActivity(intentSharedNotebook)
                        }
                    }
                }

                "com.obnevio.action.VIEW_MESSAGE_HOME" -> {
                    if (!IntentHelper.handleAccountSwitch(intent, this)) {
                        run {
                            val intentMsgHome = Intent(intent)
                            intentMsgHome.setClass(this, EldarenMainActivity::class.java)
                            intentMsgHome.putExtra("FRAGMENT_ID", 3750)
                            startActivity(intentMsgHome)
                        }
                    }
                }

                "com.obnevio.action.VIEW_MESSAGE_THREAD" -> {
                    if (!IntentHelper.handleAccountSwitch(intent, this)) {
                        val oldAccount = ServiceLocator.accountManager().getAccount()
                        val account = ServiceLocator.accountManager().getAccountFromIntent(intent)
                        run {
                            val intentMessageThread = Intent(intent)
                            intentMessageThread.putExtra("FRAGMENT_ID", 3750)
                            // A user different from the active account opens MessageThreadActivity
                            // directly; the same user, or no account in the intent, uses the
                            // router's thread activity.
                            if (account != null && account.userId != oldAccount.userId) {
                                intentMessageThread.setClass(this, MessageThreadActivity::class.java)
                            } else {
                                intentMessageThread.setClass(this, EldarenIntents.MessageThreadRouter.getMessageThreadActivity())
                            }

                            startActivity(intentMessageThread)
                        }
                    }
                }

                "com.obnevio.action.VIEW_NOTELIST", "com.obnevio.action.VIEW_NOTELIST_TABLET" -> {
                    if (!IntentHelper.handleAccountSwitch(intent, this)) {

                        run {
                            val intentList = Intent(intent)
                            intentList.setClass(this, EldarenMainActivity::class.java)
                            intentList.addFlags(67108864)
                            intentList.putExtra("CLOSE_DRAWER_IMMEDIATE", true)
                            // A FRAGMENT_ID already in the intent is kept; only a missing or zero
                            // value is replaced with 2100.
                            if (intentList.getIntExtra("FRAGMENT_ID", 0) == 0) {
                                intentList.putExtra("FRAGMENT_ID", 2100)
                            }

                            // The account key comes from one of three sources. An explicit
                            // EXTRA_ACCOUNT_ID is used first. Next, a non-empty LINKED_NB when
                            // FILTER_BY is 2 is resolved by LinkedAccountCallable on the
                            // computation scheduler. Otherwise the current account's key is used.
                            // Example: FILTER_BY 2 with an empty LINKED_NB falls back to the
                            // current account.
                            val d = if (intent.hasExtra("EXTRA_ACCOUNT_ID")) {
                                Single.just(intent.getIntExtra("EXTRA_ACCOUNT_ID", 0))
                            } else if (intent.getIntExtra("FILTER_BY", -1) == 2 && intent.hasExtra("LINKED_NB")) {
                                val linkNb = intent.getStringExtra("LINKED_NB")
                                if (!TextUtils.isEmpty(linkNb)) {
                                    RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleFromCallable(LinkedAccountCallable(this, linkNb))).subscribeOn(RxSchedulers.computationScheduler())
                                } else {
                                    Single.just(AccountUtils.getAccountKey(ServiceLocator.accountManager().getAccount()))
                                }
                            } else {
                                Single.just(AccountUtils.getAccountKey(ServiceLocator.accountManager().getAccount()))
                            }

                            // In RxJava the first subscribeOn in a chain sets the subscribe
                            // thread, so the linked-notebook lookup stays on the computation
                            // scheduler. AccountSwitchStarter receives the key and starts
                            // intentList, and errors go to the missing-error handler, which
                            // forwards them to RxJavaPlugins.
                            d.subscribeOn(AndroidSchedulers.mainThread()).subscribe(AccountSwitchStarter(this, intentList),
                                    Functions.ON_ERROR_MISSING)
                        }
                    }
                }
                "com.obnevio.action.SSO_LOGIN" -> {
                    run {
                        // Only the extras are copied to the login intent; the incoming action and
                        // data are not.
                        val ssoIntent = Intent(this, YxSsoLoginActivity::class.java)
                        ssoIntent.putExtras(intent)
                        ssoIntent.setFlags(276824064)
                        startActivity(ssoIntent)
                    }
                }
                else -> {

                    run {
                        // The default branch tries URI handlers in a fixed order: join links, push
                        // notify links, sub-app routes, the boot link scheme, email verification,
                        // business setup, then web or space links, and finally the app's own
                        // deep-link schemes.
                        val account = getAccount()
                        val primaryAccount = AccountUtils.getPrimaryAccount()
                        // Space links are converted with the primary account when that account has
                        // the workspaces feature, and with the current account otherwise.
                        val yxAccount = if (primaryAccount != null &&
                                ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.WORKSPACES, primaryAccount)) primaryAccount else account
                        val spaceLinkConverter = SpaceLinkConverter(yxAccount)
                        var uri = intent.data
                        if (uri != null) {
                            val schemeHandler = SchemeHandler.getOrCreateInstance()!!
                            val scheme = uri.toString()
                            val tag = schemeHandler.loggerTag
                            // Level 4 is Log.INFO, matching the Log.i call below.
                            if (Log.isLoggable(tag, 4)) {
                                val message = androidx.appcompat.view.AccountLookupUtils.concat("the scheme url is: ", scheme)
                                Log.i(tag, message?.toString() ?: "null")
                            }
                            // For a non-empty URL whose account check fails, a toast is shown and
                            // the URL is not treated as a join link, so the other handlers below
                            // still run.
                            val isJoinVelviTraUrl = if (!TextUtils.isEmpty(scheme)) {
                                if (!androidx.appcompat.view.menu.a_2.isYinxiangAccount("Global.accountManager()", "Global.accountManager().account.info()")) {
                                    ToastUtils.showLong(R.string.dialog_en_account_message_velvitra_toast)
                                    false
                                } else {
                                    scheme.startsWith("yxbj://profile/joinGroup")
                                            || scheme.startsWith("yinxiangbiji://velvitra/join")
                                            || scheme.startsWith("yinxiangbiji://velvitra/apply")
                                }
                            } else {
                                false
                            }

                            if (isJoinVelviTraUrl) {
                                SchemeHandler.getOrCreateInstance()!!.handleSchemeUrl(uri.toString())
                            } else {
                                val notifyUrl = uri.toString()
                                // Push notification links are identified by this fixed prefix and
                                // handed to the scheme handler.
                                if (!TextUtils.isEmpty(notifyUrl) && notifyUrl.startsWith("xg_eldaren://com.xg.push/notify_detail")) {
                                    SchemeHandler.getOrCreateInstance()!!.handleNotifyUri(uri)
                                } else if (!SubAppRouter.routeToSubApp(uri)) {
                                    val solviraHandler = SolviraLinkHandler.INSTANCE
                                    val solviraUrl = uri.toString()
                                    if (!TextUtils.isEmpty(solviraUrl) && solviraUrl.startsWith("solvira://openWithBoots7rap")) {
                                        solviraHandler.handleUri(uri)
                                    } else if (uri.toString().contains("EmailVerification.action")) {
                                        val i = WebActivity.createIntent(this, uri)
                                        i.setAction("com.obnevio.action.DUMMY_ACTION")
                                        i.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true)
                                        startActivity(i)
                                        Evernote.onDeepLinked(getAccount())
                                    } else if (uri.toString().contains("evernote://business/tsp-setup-complete")) {
                                        BillingUtil.startActivityOnBusinessSetupSuccess(this)
                                        Evernote.onDeepLinked(getAccount())
                                    } else if (!uri.toString().startsWith(DeepLinkSchemes.PRIMARY.toString())
                                            && !uri.toString().startsWith(DeepLinkSchemes.SECONDARY.toString())
                                            || NoteAccessHelper.isWorkspaceLink(uri)
                                            || spaceLinkConverter.isSpaceUri(uri)) {
                                        // Only VIEW actions are handled; any other action with
                                        // such a URI starts nothing and the activity just
                                        // finishes.
                                        if ("android.intent.action.VIEW" == action) {
                                            val linkUrl = uri.toString()
                                            //workspace link
                                            if (NoteAccessHelper.isWorkspaceLink(uri)) {
                                                // A workspace link is replaced by its resolved URL
                                                // when resolution succeeds, and the intent data is
                                                // updated so the copies made below carry the new
                                                // URI.
                                                val resolvedUrl = NoteAccessHelper.resolveUrl(ServiceLocator.accountManager().getAccount(), linkUrl)
                                                if (resolvedUrl != null) {
                                                    uri = Uri.parse(resolvedUrl)
                                                    intent.data = uri
                                                }
                                            }
                                            if (spaceLinkConverter.isSpaceUri(uri)) {
                                                // blockingGet waits on the main thread for the
                                                // web-link conversion; linkUrl still holds the URL
                                                // as it was before any rewrite.
                                                uri = Uri.parse(spaceLinkConverter.convertToWebLink(linkUrl).blockingGet())
                                                intent.setData(uri)
                                            }
                                            if (PublicNoteUrl.isValidUri(uri)) {
                                                run {
                                                    val intentLink = Intent(intent)
                                                    // Template data is parsed from linkUrl, the URL
                                                    // before the workspace or space rewrites above.
                                                    val templatesData = SharedTemplateData.parse(Uri.parse(linkUrl))
                                                    if (templatesData.isSharedTemplate) {
                                                        // For shared templates the current account is pinned
                                                        // in the intent, and the extra flag makes
                                                        // openNoteInBackground skip the business-account
                                                        // switch.
                                                        ServiceLocator.accountManager().putAccountInIntent(intentLink, getAccount())
                                                        intentLink.putExtra("URIBrokerActivity_IS_TEMPLATES", true)
                                                    }

                                                    intentLink.setClass(this, EldarenIntents.NoteRouter.getAloneNoteActivity())
                                                    shouldFinish = startNoteActivity(intentLink)
                                                }
                                            } else {
                                                if (NoteAccessHelper.isShareLink(uri) || NoteAccessHelper.isNoteLink(uri)) {
                                                    run {
                                                        val intentLink = Intent(intent)
                                                        // Share and note links go to a no-UI activity with
                                                        // OPEN_NOTE_LINK, still passing through
                                                        // startNoteActivity for account handling.
                                                        intentLink.setAction("com.obnevio.action.OPEN_NOTE_LINK")
                                                        intentLink.setClass(this, ContractNoUiActivity::class.java)
                                                        shouldFinish = startNoteActivity(intentLink)
                                                    }
                                                } else {
                                                    val regex = Regex("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)")
                                                    if (linkUrl.matches(regex)) {
                                                        val shareNotebookIntent = Intent(ACTION_LINK_NOTEBOOK)
                                                        shareNotebookIntent.setData(intent.getData())
                                                        shareNotebookIntent.setClass(this, EldarenMainActivity::class.java)
                                                        shareNotebookIntent.putExtra("FRAGMENT_ID", 75)
                                                        startActivity(shareNotebookIntent)
                                                    } else if (spaceLinkConverter.matchesNativeLink(uri)) {
                                                        // Native space links open through
                                                        // startSpaceActivity2 with the original intent; a
                                                        // URL matching no case starts nothing.
                                                        startSpaceActivity2(this, intent)
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Tells whether the link came from inside the app; that
                                        // decides between starting the tier screen directly or
                                        // wrapping it in the main activity.
                                        val extra_launched_from_evernote = intent.getBooleanExtra("EXTRA_LAUNCHED_FROM_EVERNOTE", false)
                                        var startIntent1: Intent? = null
                                        // A URI without a host yields no start intent and falls
                                        // through to the checks below.
                                        if (TextUtils.isEmpty(uri.getHost())) {
                                            log.warnWithThrowable("handleDeepLinkUri - uri is empty; returning null", null as Throwable?)
                                        } else {
                                            val tierScreen = TierScreen.fromUri(uri)
                                            if (tierScreen != null) {

                                                val queryParameterNames = uri.getQueryParameterNames()
                                                var param: String? = null

                                                // Query keys are compared case-insensitively, so
                                                // offerCode or OFFERCODE both match. The first
                                                // matching key is then used with its original
                                                // spelling to read the value.
                                                for (key in queryParameterNames) {
                                                    if (key.equals("offercode", true)) {
                                                        param = key
                                                        break
                                                    }
                                                }

                                                val offerCode = if (param != null) uri.getQueryParameter(param) else null
                                                // A missing offer code is only reported; the
                                                // carousel still opens, with a null code.
                                                if (TextUtils.isEmpty(offerCode)) {
                                                    log.warnWithThrowable("handleDeepLinkUri - offercode is null", null as Throwable?)
                                                    AppConfig.reportHandledException(Throwable(LayoutUtils.newBuilder("Offer code is null: ").append(uri.toString()).toString()))
                                                }

                                                // Without the pro tier enabled, a professional link
                                                // is downgraded to the premium carousel; for example
                                                // show-tiers/professional opens
                                                // ServiceLevel.PREMIUM.
                                                val enScreen = if (!getAccount().accountInfo
                                                                .isProTierEnabled() && tierScreen == TierScreen.PRO_SCREEN
                                                ) TierScreen.PREMIUM_SCREEN else tierScreen
                                                val startIntent = when (enScreen) {
                                                    TierScreen.PLUS_SCREEN -> TierCarouselActivity.createCarouselIntent(ServiceLocator.defaultAccount(), this, true, ServiceLevel.PLUS, offerCode)

                                                    TierScreen.PREMIUM_SCREEN -> TierCarouselActivity.createCarouselIntent(ServiceLocator.defaultAccount(), this, true, ServiceLevel.PREMIUM, offerCode)

                                                    TierScreen.PRO_SCREEN -> TierCarouselActivity.createCarouselIntent(ServiceLocator.defaultAccount(), this, true, ServiceLevel.PRO, offerCode)

                                                    else -> {
                                                        log.warnWithThrowable("handleDeepLinkUri - no valid case found; returning null", null as Throwable?)
                                                        null
                                                    }
                                                }
                                                // An in-app launch starts a copy of the carousel
                                                // intent directly; otherwise the main activity is
                                                // started with the carousel intent as
                                                // EXTRA_PRESERVED_INTENT.
                                                val startIntent2 = if (extra_launched_from_evernote) {
                                                    Intent(startIntent)
                                                } else {
                                                    Intent("com.obnevio.action.DUMMY_ACTION")
                                                            .setClass(this, EldarenMainActivity::class.java)
                                                            .also {
                                                                if (startIntent != null) {
                                                                    it.putExtra("EXTRA_PRESERVED_INTENT", startIntent)
                                                                }
                                                            }
                                                }
                                                startIntent1 = startIntent2
                                            } else {
                                                log.warnWithThrowable("handleDeepLinkUri - DeepLink.fromUri() returned null; returning null", null as Throwable?)
                                            }
                                        }

                                        // This path is used only when no tier intent was built,
                                        // DeepLinkHandler supports the URL, and the current
                                        // account is ready to sync.
                                        if (startIntent1 == null && DeepLinkHandler.isSupportedUrlDefault(uri.toString()) && ServiceLocator.accountManager().getAccount().isReadyToSync()) {
                                            SplashPresenter.enabled = true
                                            // Except for discovery note detail links, the app's
                                            // launch intent is started first, and the deep-link
                                            // intent follows after the delay below.
                                            if (!uri.toString().startsWith("obnevio"
                                                            + "://openDiscoveryNoteDetail")) {
                                                startActivity(packageManager.getLaunchIntentForPackage(Evernote.getAppContext().packageName))
                                            }

                                            val deepLinkIntent = DeepLinkHandler.getIntentForDeepLink(
                                                    ServiceLocator.accountManager().getAccount(), this, uri.toString())
                                            // Handler() binds to the main thread's looper here, so
                                            // the deep-link intent starts 500 ms later on that
                                            // thread.
                                            Handler().postDelayed(StartIntentRunnable(this, deepLinkIntent), 500L)
                                        } else if (startIntent1 != null && !ActivityStartChecker.canStartActivity(this, 0, false, startIntent1)) {
                                            Evernote.onDeepLinked(getAccount())
                                        } else {
                                            // Falls back to the main activity when no tier intent
                                            // was built.
                                            val launchIntent = startIntent1 ?: Intent("com.obnevio.action.DUMMY_ACTION").setClass(this, EldarenMainActivity::class.java)

                                            // The deep-link marker is added only for links that
                                            // came from outside the app.
                                            if (!extra_launched_from_evernote) {
                                                launchIntent.putExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", true)
                                            }

                                            startActivity(launchIntent)
                                            Evernote.onDeepLinked(getAccount())
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // shouldFinish stays true on every path except a startNoteActivity call that returned
        // false.
        if (shouldFinish) {
            finish()
        }

        // Runs for every intent, in addition to any call made inside a branch above.
        Evernote.onDeepLinked(getAccount())
        ChurnReductionProducer.dontShowChurnReductionForThisSession(true)
    }

    override fun onResume() {
        super.onResume()
        // Requests the on-resume sync for the current account each time the activity resumes.
        SyncUtils.getInstance().syncOnResume(getAccount())
    }

    /**
     * Maps show-tiers links to a tier carousel screen by URL prefix.
     */
    private enum class TierScreen private constructor(private val mLink: String?) {
        PLUS_SCREEN("evernote://show-tiers/plus"),
        PREMIUM_SCREEN("evernote://show-tiers/premium"),
        PRO_SCREEN("evernote://show-tiers/professional");

        private val mLinks: Array<String>? = null
        private val mHasMultiple = false

        /**
         * Compares against the lowercased URL from fromUri. Because mHasMultiple is false, each
         * constant is tested against its single mLink prefix.
         */
        fun canHandle(url: String): Boolean {
            return if (this.mLink == null) {
                false
            } else if (!this.mHasMultiple) {
                url.startsWith(this.mLink)
            } else {
                val mLinks = this.mLinks!!
                var i = 0
                val mLinksLength = mLinks.size
                while (i < mLinksLength) {
                    if (url.startsWith(mLinks[i])) {
                        return true
                    }
                    ++i
                }

                false
            }
        }

        companion object {
            /**
             * Lowercases with Locale.US so that a mixed-case path such as show-Tiers/Plus still
             * matches. Returns the first constant in declaration order whose prefix matches, or
             * null, and a null uri also gives null.
             */
            fun fromUri(uri: Uri?): TierScreen? {
                return if (uri == null) {
                    null
                } else {
                    val url = uri.toString().lowercase(Locale.US)
                    val screens = values()
                    val count = screens.size

                    for (index in 0 until count) {
                        val ts = screens[index]
                        if (ts.canHandle(url)) {
                            return ts
                        }
                    }
                    null
                }
            }
        }
    }

    companion object {
        @JvmField
        internal val log: TaggedLogger = TaggedLogger.forClass(URIBrokerActivity::class.java)
        /**
         * Action of the intent sent for the four-segment URL case, which opens the main activity
         * at FRAGMENT_ID 75.
         */
        private const val ACTION_LINK_NOTEBOOK: String = "ACTION_LINK_NOTEBOOK"
    }
}
