/*
 * Opens a workspace from a URI whose last path segment is the space id. When the app is visible or
 * PIN lock is on, it looks the space up and starts its detail screen directly. Otherwise it shows
 * a blocking progress dialog and works on a background thread: it checks login and the workspaces
 * feature for the primary account, makes that account active, and launches the main activity
 * carrying the detail intent. In that branch the broker activity is always finished at the end,
 * while the early returns for a missing URI or id leave it open.
 */
package ext.com.evernote.ui.helper

import android.app.ProgressDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.evernote.client.AccountUtils
import com.evernote.database.dao.WorkspaceDataObject
import com.obnevio.login.LoginUtils
import com.evernote.ui.helper.URIBrokerActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.evernote.util.Features
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import logging.Logger2
import io.reactivex.functions.BiConsumer

fun startSpaceActivity2(activity: URIBrokerActivity, intent: Intent) {
    val uri = intent.data
    if (uri == null) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "Intent doesn't have URI: $intent")
        }
        return
    }

    // A URI with no path segments also returns here; neither early exit finishes the activity or
    // shows a message.
    val spaceId = uri.lastPathSegment ?: return

    if (Logger2.isLoggable(3, null)) {
        Logger2.log(3, null, null, "startSpaceActivity entered: ")
    }

    if (ServiceLocator.visibility().isAppVisible() || PinLockHelper.isFeatureEnabled()) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(
                3, null, null,
                "application is visible or pinlock is enabled. Just start space activity"
            )
        }

        // With subscribeOn but no observeOn, accept runs on whichever thread the lookup completes
        // on, not the main thread; the detail intent carries the space name from the loaded
        // object.
        activity.getAccount().getNoteDaoCache().getWorkspaceDataObject(spaceId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(object : BiConsumer<WorkspaceDataObject, Throwable?> {
                override fun accept(dataObject: WorkspaceDataObject?, e: Throwable?) {
                    if (e == null) {
                        val account = activity.getAccount()
                        val spaceName = dataObject!!.name
                        activity.startActivity(WorkspaceDetailFragment.newIntent(account, spaceId, spaceName))
                    } else {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(3, null, null, "startSpaceActivity()::$e")
                        }
                        ToastUtils.showLong(R.string.space_not_found)
                    }
                }
            })
    } else {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(
                3, null, null,
                "application is not visible, checking if sync and/or account change is needed ..."
            )
        }

        // The dialog cannot be cancelled and is closed only by the finally block, so the user
        // waits until the background work ends.
        val dialog = ProgressDialog(activity).apply {
            setMessage(activity.getString(R.string.syncing))
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            isIndeterminate = true
            show()
        }

        // Runs off the main thread so the latch wait below does not block the UI.
        thread {
            try {
                if (ServiceLocator.accountManager().isLoggedIn()) {
                    val account = AccountUtils.getPrimaryAccount()
                    // With no primary account or no workspace feature, this shows a toast and
                    // leaves the thread; the finally block still dismisses the dialog and finishes
                    // the activity.
                    if ((account == null)
                        || !ServiceLocator.features()
                            .isFeatureAvailableForAccount(Features.Feature.WORKSPACES, account)
                    ) {
                        if (Logger2.isLoggable(3, null)) {
                            Logger2.log(
                                3, null, null,
                                "startSpaceActivity():: no business account with spaces is logged in"
                            )
                        }
                        ToastUtils.showLong(R.string.space_not_found)
                        return@thread
                    }

                    // Holds this thread until the lookup has signalled; without it, the finally
                    // block would finish the activity and drop the dialog before the result
                    // arrived.
                    val latch = CountDownLatch(1)
                    // doFinally sits above subscribe, so it counts down after accept has run,
                    // whether on success, error or disposal.
                    account.getNoteDaoCache().getWorkspaceDataObject(spaceId)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .doFinally { latch.countDown() }
                        .subscribe(object :
                            BiConsumer<WorkspaceDataObject, Throwable?> {
                            override fun accept(dataObject: WorkspaceDataObject?, e: Throwable?) {
                                if (e == null) {
                                    val intent = WorkspaceDetailFragment
                                        .newIntent(
                                            account,
                                            spaceId,
                                            dataObject!!.name
                                        )

                                    // The account is made active and written into the detail
                                    // intent before the wrapper intent is built, so the main
                                    // activity starts under the same account.
                                    val accountManager = ServiceLocator.accountManager()
                                    accountManager.setActiveAccount(account)
                                    accountManager.putAccountInIntent(intent, account)
                                    // The detail intent is nested under EXTRA_PRESERVED_INTENT in
                                    // an intent for EldarenMainActivity, which also carries the
                                    // account.
                                    val startupIntent = ServiceLocator.accountManager().putAccountInIntent(
                                        Intent("com.obnevio.action.DUMMY_ACTION")
                                            .setClass(activity, EldarenMainActivity::class.java)
                                            .putExtra(
                                                "EXTRA_PRESERVED_INTENT",
                                                intent
                                            ),
                                        account
                                    )

                                    // Starting is posted to the main looper because this callback
                                    // may run on a background thread.
                                    Handler(Looper.getMainLooper()).post(
                                        OpenNoteRunnable(
                                            activity,
                                            startupIntent
                                        )
                                    )
                                } else {
                                    if (Logger2.isLoggable(3, null)) {
                                        Logger2.log(3, null, null, "startSpaceActivity()::$e")
                                    }
                                    ToastUtils.showLong(R.string.space_not_found)
                                }
                            }
                        })
                    latch.await()
                } else {
                    if (Logger2.isLoggable(3, null)) {
                        Logger2.log(3, null, null, "startSpaceActivity()::no logged in accounts")
                    }

                    // When no account is logged in, the login screen is shown, and the finally
                    // block still finishes this activity.
                    LoginUtils.showLogin(activity)
                }
            } finally {
                // The dialog is dismissed only while the activity has not exited, but finish is
                // called in every case.
                if (!activity.isExited) {
                    dialog.dismiss()
                }
                activity.finish()
            }
        }
    }
}
