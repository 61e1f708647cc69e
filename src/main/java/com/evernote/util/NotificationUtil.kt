/*
 * Builds, posts, updates and cancels the app's system notifications. These are reminder
 * notifications with show, clear, done and one-hour-delay actions, plus notices for accounts,
 * subscriptions, uploads, storage, exports, quick notes and progress. Most non-reminder notices go
 * through postNotification, which maps a small per-kind id into a per-account block via
 * getNotificationId and wraps the delete and tap intents so dismissals and taps reach
 * MessageReceiver. Reminder notifications are posted under the note guid's hash code instead. The
 * request codes of their action PendingIntents are kept in pendingBundles so cancelPendingIntents
 * can later find and cancel every PendingIntent of one reminder. Scheduled onboarding and message
 * notifications run later through NotificationJob, which hands its extras to
 * handleNotificationJob.
 */
package com.evernote.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.RemoteViews
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.Evernote
import com.evernote.Pref
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.plurals.PluralsFormatterType
import com.evernote.billing.ENPurchaseServiceException
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.evernote.client.ReminderService
import com.evernote.client.tracker.Tracker
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageReceiver
import com.evernote.messages.MessageType
import com.evernote.note.composer.NewNoteActivity
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.HomeActivity
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.dialog.QuickNoteDialogActivity
import com.evernote.ui.helper.LinkedNoteCursor
import com.evernote.ui.helper.LogoutStateManager
import com.evernote.ui.helper.NoteEditorHelper
import com.evernote.ui.helper.NoteListAdapter
import com.evernote.ui.landing.LandingActivityV7
import com.obnevio.velvitra.dbhelperwrapper.VelviTraDbHelper
import com.obnevio.eldaren.R
import com.obnevio.eldaren.activity.EldarenMainActivity
import component.ComponentRegistry
import tiers.ErrorCode
import tiers.UserException
import imaging.BitmapUtils
import broadcast.Broadcaster
import intents.WorkspaceIntents
import logging.TaggedLogger
import paywall.PayWallDiscounts
import sharing.ShareRole
import tiers.ServiceLevel
import java.util.Date
import java.util.HashMap
import java.util.Objects

/**
 * The only mutable state here is lastShownTime, which throttles progress updates, and
 * pendingBundles, which the reminder show path fills and the cancel path drains.
 */
object NotificationUtil {
    @JvmField
    internal val LOG = TaggedLogger.forName(NotificationUtil::class.java.getSimpleName())
    const val DEFAULT_ID = 0
    /**
     * Wall-clock millis of the last progress notification that showMultiProgressNotification
     * actually posted. Calls arriving within 500 ms of it are dropped. It starts at 0, so the
     * first call always passes the throttle.
     */
    @JvmField
    var lastShownTime: Long = 0

    /**
     * key value -> requestCode : bundle of extras
     * extra data is what the ids are for and whether this is a task.
     * for example: {
     * [01] -> {EXTRA_REMINDER_DONE_PENDING_INTENT_ID=10, EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID=11, EXTRA_REMINDER_TYPE_FLAG=true},
     * [02] -> {EXTRA_REMINDER_DONE_PENDING_INTENT_ID=20, EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID=21, EXTRA_REMINDER_TYPE_FLAG=false}
     * }
     */
    @JvmField
    internal val pendingBundles = HashMap<Int, Bundle>()

    /**
     * Returns true when a reminder was handled, either posted or broadcast for a background task,
     * and false when it was dropped. The note title is looked up first, and a missing title drops
     * the reminder. Tasks in the background are only broadcast. Otherwise only unshared or owned
     * notes are posted, with up to three actions whose PendingIntent request codes are recorded in
     * pendingBundles under the note guid's hash code. Any exception after the title lookup is
     * logged and yields false.
     */
    @JvmStatic
    fun showReminderNotification(account: AbstractAccount, guid: String, linkedNotebookGuid: String?, dueDate: Date, ticker: Boolean,
                                 interactedWithOth: Boolean, isTask: Boolean): Boolean {
        //if we get called with notification preference false, bail immediately, nothing to do
        if (!Pref.REMINDER_NOTIFICATIONS.value()) {
            return false
        }
        // Application context, used for every PendingIntent, string and system service in this
        // method.
        val context = Evernote.getAppContext()
        // Stays null unless the note query below succeeds; null at the check further down drops
        // the reminder.
        var title: String? = null
        //okay, we want to nofity but may not have already fetched the data.
        if (linkedNotebookGuid == null) {
            // Notes in the user's own notebooks (no linkedNotebookGuid) are read through
            // NoteListAdapter; linked-notebook notes go through LinkedNoteCursor against a
            // different content URI.
            val noteListAdapter = NoteListAdapter(account)
            val noteUri = Uri.withAppendedPath(ProviderContract.Notes.CONTENT_URI, guid)
            // A false result means the note could not be read; it is logged and title stays null.
            val success = noteListAdapter.query(noteUri)
            if (!success) {
                LOG.infoWithThrowable("notifyReminders::could not get note information,dropping notification", null)
            } else {
                try {
                    // Column 0 of the queried row is taken as the title; the finally block closes
                    // the adapter even if this read throws.
                    title = noteListAdapter.getString(0)
                } finally {
                    noteListAdapter.close()
                }
            }
        } else {
            // Same lookup as above but for a note in a linked notebook, keyed by guid under the
            // LinkedNotes URI.
            val noteListAdapter = LinkedNoteCursor(account)
            val noteUri = Uri.withAppendedPath(ProviderContract.LinkedNotes.CONTENT_URI, guid)
            val success = noteListAdapter.query(noteUri)
            if (!success) {
                LOG.infoWithThrowable("notifyReminders::could not get note information,,dropping notification", null)
            } else {
                try {
                    title = noteListAdapter.getString(0)
                } finally {
                    noteListAdapter.close()
                }
            }
        }
        // Covers both a failed query and a successful query that produced a null title.
        if (title == null) {
            //no note information, we will just drop this notification.
            return false
        }
        LOG.infoWithThrowable("notifyReminders::guid =" + guid + " linkedNBGuid =" + linkedNotebookGuid, null)
        // For a task while the app is in the background, no system notification and no
        // pendingBundles entry is created. Only the task-due broadcast is sent, and the method
        // still reports true.
        if (isTask && Evernote.isInBackground()) {
            try {
                // The broadcast carries the task guid, linked notebook guid, title, due time in
                // millis and whether the reminder was already interacted with.
                val intent = Intent("com.obnevio.action.TASK_REMINDER_DUE")
                intent.putExtra("task_guid", guid)
                intent.putExtra("linked_notebook_guid", linkedNotebookGuid)
                intent.putExtra("title", title as CharSequence)
                intent.putExtra("reminder_due_date", dueDate.time)
                intent.putExtra("reminder_canceled", interactedWithOth)
                Broadcaster.send(context, intent)
            } catch (e: Exception) {
                LOG.errorWithThrowable("Could not send 3rd party notification broadcast", e)
            }
            return true
        }
        try {
            // Blocks the calling thread until the note's share role is emitted, and falls back to
            // ROLE_NONE if the stream completes without a value.
            val shareRole = VelviTraDbHelper.INSTANCE.observeNoteRole(guid).blockingFirst(ShareRole.ROLE_NONE.role)
            // Only unshared notes (ROLE_NONE) and notes the user owns get a notification. Any
            // other role skips the whole block and ends at return false.
            if (shareRole == ShareRole.ROLE_NONE.getRole() || shareRole == ShareRole.OWNER.role) {
                // The first-reminder flag is read before it is cleared, so this notification still
                // carries true in its extras. Only note reminders clear it, so a task reminder
                // leaves it set for the next note reminder.
                val isFleFirstReminder = Pref.FLE_FIRST_REMINDER.value()
                if (isFleFirstReminder && !isTask) {
                    Pref.FLE_FIRST_REMINDER.set(false)
                }
                // The guid's hash code serves as the notification id, the show intent's request
                // code and the pendingBundles key. A second reminder for the same note therefore
                // reuses all three and replaces the earlier notification.
                val idShow = guid.hashCode()
                // Fresh request codes keep the clear, done and delay PendingIntents distinct from
                // each other and from other reminders. idDelay is allocated even for note
                // reminders, which never use it.
                val idClear = ReminderRequestCodes.nextRequestCode()
                val idDone = ReminderRequestCodes.nextRequestCode()
                val idDelay = ReminderRequestCodes.nextRequestCode() // For task 1 hour delay
                // One bundle is embedded in all four PendingIntents and stored in pendingBundles.
                // Whichever action fires can then find the other request codes and cancel them.
                val extras = Bundle()
                extras.let {
                    with (it) {
                        putInt("EXTRA_REMINDER_SHOW_PENDING_INTENT_ID", idShow)
                        putInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID", idClear)
                        putInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", idDone)
                        putInt("EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID", idDelay)
                        putBoolean("EXTRA_IS_FLE_FIRST_REMINDER", isFleFirstReminder)
                        putBoolean("EXTRA_REMINDER_TYPE_FLAG", isTask)
                        putString("EXTRA_REMINDER_NOTE_GUID", guid)
                        putString("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid)
                    }
                }
                
                // Guarded because cancelPendingIntents removes entries from the same map, possibly
                // from another thread.
                synchronized(pendingBundles) {
                    pendingBundles.put(idShow, extras)
                }
                // FLAG_UPDATE_CURRENT makes an existing PendingIntent with the same request code
                // take this intent's extras instead of keeping stale ones.
                var showReminderIntent = createShowReminderIntent(account, guid, linkedNotebookGuid, idShow,
                    PendingIntent.FLAG_UPDATE_CURRENT, extras)
                //if no intent was created, we'll simply use a dummy intent.
                if (null == showReminderIntent) {
                    // Fallback so the notification always has a content intent; a dummy broadcast
                    // with request code 0 is used.
                    showReminderIntent = PendingIntent.getBroadcast(context, 0,
                        Intent("com.evernote.common.action.DUMMY_ACTION"), 0)
                }
                val b = ENNotificationsBuilder(context)
                // Each account gets its own reminders channel, named from the account key.
                b.setChannelId("remindersId" + AccountUtils.getAccountKey(account))
                // ticker=false posts silently with no sound, vibration or light defaults; true
                // uses every default and sets the title as ticker text.
                if (!ticker) {
                    b.setDefaults(0)
                } else {
                    b.setDefaults(Notification.DEFAULT_ALL)
                    b.setTicker(title)
                }
                // The timestamp shown is the due date, not the posting time. Auto-cancel removes
                // the notification once its content intent is tapped.
                b.setAutoCancel(true).setContentTitle(title).setWhen(dueDate.time).setContentIntent(showReminderIntent)
                    .setSmallIcon(R.drawable.ic_notification_normal).setPriority(Notification.PRIORITY_DEFAULT)
                    .setColor(context.getResources().getColor(R.color.new_evernote_green))

                //on any kind of delete (dismissed, missioncontrolled) this intent will be sent.
                val clearReminderIntent = createClearedReminderIntent(account, guid, linkedNotebookGuid, idClear, PendingIntent.FLAG_UPDATE_CURRENT, extras)
                // Fired on swipe-away or clear-all, so ReminderService learns the user cleared the
                // reminder.
                b.setDeleteIntent(clearReminderIntent)
                val contextGuid = guid

                // The large icon is the reminder bitmap decoded from resources on every call.
                b.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_reminder_green))
                // Only with more than one account, and only for note reminders, the sub-text names
                // the account the note belongs to.
                if (ServiceLocator.accountManager().hasMultipleAccounts()) {
                    if (!isTask) {
                        val helper = NoteEditorHelper.create(contextGuid, account).withFallback(account)
                        // A failed account lookup is logged and turned into an empty display name
                        // rather than an error.
                        val text = helper.map(AccountUtils.DISPLAY_NAME).onErrorReturn{o->
                            LOG.errorWithThrowable("couldn't find account for guid $contextGuid", o)
                            ""
                        }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        // Waits synchronously for the display name before continuing to build the
                        // notification.
                        val username = text.blockingGet()
                            b.setSubText(username as String)
                        }
                    }
                
                // A missing snippet becomes an empty string; the same text fills the collapsed
                // line and the expanded big-text style.
                val note_contents = account.getHelperSet().getNoteSnippet(guid) ?: ""
                b.setContentText(note_contents)
                val bigTextStyle = NotificationCompat.BigTextStyle()
                bigTextStyle.bigText(note_contents)
                b.setStyle(bigTextStyle)

                // The done action's PendingIntent; the variable name does not reflect that it
                // marks the reminder done.
                var dismissReminderIntent: PendingIntent? = createDoneReminderIntent(
                    account,
                    guid,
                    linkedNotebookGuid,
                    idDone,
                    PendingIntent.FLAG_UPDATE_CURRENT,
                    extras
                )
                // Same dummy-broadcast fallback as for the show intent, so addAction always gets a
                // non-null intent.
                if (dismissReminderIntent == null) {
                    dismissReminderIntent = PendingIntent.getBroadcast(
                        context, 0,
                        Intent("com.evernote.common.action.DUMMY_ACTION"), 0
                    )

                }
                // Note reminders get a single "mark as done" action; tasks get a task-specific
                // done label plus a one-hour delay action.
                if (!isTask) {
                    b.addAction(
                        R.drawable.checkmark,
                        context.getString(R.string.mark_as_done),
                        dismissReminderIntent
                    )
                } else {
                    b.addAction(
                        R.drawable.checkmark,
                        context.getString(R.string.task_mark_as_done),
                        dismissReminderIntent
                    )
                    // Only tasks build the delay intent, under the idDelay request code recorded
                    // in extras.
                    var delayReminderIntent: PendingIntent? = createDelayReminderIntent(
                            account,
                            guid,
                            linkedNotebookGuid,
                            idDelay,
                            PendingIntent.FLAG_UPDATE_CURRENT,
                            extras
                    )
                    if (delayReminderIntent == null) {
                        delayReminderIntent = PendingIntent.getBroadcast(
                                context, 0,
                                Intent("com.evernote.common.action.DUMMY_ACTION"), 0
                        )

                    }
                    b.addAction(
                            R.drawable.ic_task_reminder_delay,
                            context.getString(R.string.task_delay_one_hour),
                            delayReminderIntent
                    )

                }

                val mng = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // When the reminder was already interacted with (for example a reschedule from
                // updateReminderNotification), the existing notification under idShow is removed
                // before the new one is posted.
                if (interactedWithOth) {
                    mng.cancel(idShow)
                }
                // Tasks always get ticker text, even when ticker was false and defaults were
                // cleared above.
                if (isTask) {
                    b.setTicker(title)
                }
                // Posted under the raw hash-code id, not through postNotification. It therefore
                // sits outside the per-account id blocks and gets no dismiss-tracking wrapper.
                mng.notify(idShow, b.build())
                // The first-reminder flag read earlier selects a split-test event instead of the
                // regular "reminder shown" event.
                if (isFleFirstReminder) {
                    Tracker.trackEvent("split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_shown")
                } else {
                    Tracker.trackEvent("notification",
                        "reminder",
                        "shown")
                }
                // Note reminders send their due broadcast after posting. Tasks reach this point
                // only in the foreground and send nothing here.
                if (!isTask) {
                    try {
                        val intent = Intent("com.obnevio.action.REMINDER_DUE")
                        intent.putExtra("note_guid", guid)
                        intent.putExtra("linked_notebook_guid", linkedNotebookGuid)
                        intent.putExtra("title", title as CharSequence)
                        intent.putExtra("reminder_due_date", dueDate.time)
                        intent.putExtra("reminder_canceled", interactedWithOth)
                        Broadcaster.send(context, intent)
                    } catch (e: Exception) {
                        LOG.errorWithThrowable("Could not send 3rd party notification broadcast", e)
                    }

                }
                return true
            }
        } catch (e: Exception) {
            // Covers failures from the role lookup, PendingIntent creation, account lookup and
            // posting; the caller sees false.
            LOG.errorWithThrowable("notifyReminders:error", e)
        }

        return false
    }

    /**
     * show a notification that a notebook has had an action.
     */
    @JvmStatic
    fun showNotebookNotification(context: Context, account: AbstractAccount, guid: String, defLabel: String?, title: String) {
                    // Resolves the label first: the given default with a single account, otherwise
                    // the bracketed account name. It then posts under per-account id 77. Errors go
                    // to the RxJava global error handler through ON_ERROR_MISSING.
                    getNotebookLabel(guid, defLabel).subscribe({ label: String ->
                        val b = ENNotificationsBuilder(context)
                        b.useAlertDefaults()
                        postNotification(context, account, 77, b.setContentTitle(title).setContentText(label).build())
                    }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)

    }

    /**
     * posts a notification
     */
    @JvmStatic
    fun postNotification(context: Context, account: AbstractAccount?, id: Int, notification: Notification) {
        // Posts under an id from the account's block, for example userId 7 and id 4 give 7004, or
        // the raw id when account is null.
        val mnm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The dismiss tracking data and notify both use the account-block id.
        val notificationId = getNotificationId(account, id)
        // The dismiss and tap wrappers must be attached before notify, because the posted
        // notification carries whatever intents it has at that moment.
        attachDismissIntent(context, account, notificationId, notification)
        mnm.notify(notificationId, notification)
    }

    @JvmStatic
    fun notifySubscriptionExtended(context: Context, account: AbstractAccount, level: ServiceLevel) {
        // The SVIP check comes first, so an SVIP account gets the SVIP text whatever level is
        // passed. Otherwise PRO and PREMIUM have their own texts and every other level gets the
        // plus text.
        val title = context.getString(R.string.notify_subscription_extended_title)
        val text: String
        text = if (account.accountInfo.isSvip()) {
            context.getString(R.string.notify_svip_extended_text)
        } else if (level === ServiceLevel.PRO) {
            context.getString(R.string.notify_pro_extended_text)
        } else if (level === ServiceLevel.PREMIUM) {
            context.getString(R.string.notify_premium_extended_text)
        } else {
            context.getString(R.string.notify_plus_extended_text)
        }
        // Tapping opens the preference screen directly on the account-info fragment through the
        // ":android:show_fragment" extra.
        val intent = Intent()
        intent.action = "com.obnevio.action.DUMMY_ACTION"
        intent.setClass(context, EvernotePreferenceActivity::class.java)
        intent.putExtra(":android:show_fragment", AccountInfoPreferenceFragment::class.java.name)
        // PREMIUM posts under id 31 and every other level under 32, so a premium and a non-premium
        // notice can coexist.
        val id = if (level === ServiceLevel.PREMIUM) 31 else 32
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        postNotification(context, account, id, b.setContentTitle(title).setContentText(text).build())
        // Removes the account's id-8 notification, the id every purchase-failure notice from
        // notifyPurchaseFailure uses.
        cancelNotification(context, getNotificationId(account, 8))
    }

    /**
     * Notifies the user that a note failed to upload.
     */
    @JvmStatic
    fun notifyNoteUpload(account: AbstractAccount, context: Context, item: String, noteGuid: String,
                         linkedNotebookGuid: String?) {
        // Logs which note failed, then resolves a label and hands the final notice to
        // NoteUploadNotifier.
        LOG.infoWithThrowable("notifyUpload()::noteGuid=" + noteGuid + "::linkedNotebookGuid=" +
                linkedNotebookGuid, null)
        // The guid's hash code is passed to NoteUploadNotifier as the notification id, so repeated
        // failures for one note share one notification.
        val notificationId = noteGuid.hashCode()
        var title: String? = null
        // title starts null, so this branch sets it to the generic upload-failure title.
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.notification_upload_fail_title)
        }
        // With a single account the label is just item. With several, the note's account display
        // name goes through NoteLabelFormatter, and NoteLabelFallback supplies a value if that
        // lookup fails.
        val obs = if (!ServiceLocator.accountManager().hasMultipleAccounts()) {
            Objects.requireNonNull(item, "item is null")
            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleJust(item))
        } else {
            val helper = NoteEditorHelper.create(noteGuid, account).withFallback(account)
            helper.map(AccountUtils.DISPLAY_NAME).map(NoteLabelFormatter()).onErrorReturn(NoteLabelFallback(noteGuid)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        }
        // Errors not handled upstream reach the RxJava global error handler through
        // ON_ERROR_MISSING.
        obs.subscribe(
                NoteUploadNotifier(account, noteGuid, linkedNotebookGuid, notificationId, context,
                        title), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
    }

    @JvmStatic
    fun notifyUserInactive(context: Context, account: AbstractAccount) {
        // Tapping opens the new-note screen with the markup-list and inactive-user extras and the
        // account attached.
        val title = context.getString(R.string.user_inactive_notification_title)
        val text = context.getString(R.string.user_inactive_notification_text)
        val intent = Intent(context, NewNoteActivity::class.java)
        intent.putExtra("fd_markup_list", true)
        intent.putExtra("USER_INACTIVE_NOTIFICATION", true)
        ServiceLocator.accountManager().putAccountInIntent(intent, account)
        LOG.debug("notifyUserInactive - " + account + ", is user business? " + account.accountInfo.isBusinessUser())
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        // Per-account id 13.
        postNotification(context, account, 13, b.setContentTitle(title).setContentText(text)
                .build())
    }

    @JvmStatic
    fun getNotebookLabel(notebookGuid: String, defLabel: String?): io.reactivex.Single<String> {
        if (!ServiceLocator.accountManager().hasMultipleAccounts()) {
            Objects.requireNonNull(defLabel, "item is null")
            return io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleJust(defLabel))
        }

        // firstOrError turns an empty result into an error, which the onErrorReturn below converts
        // to "".
        val s2 = ServiceLocator.defaultAccount().notebookHelper().observeAccountForNotebook(notebookGuid).firstOrError()
        return s2.map(AccountUtils.DISPLAY_NAME).map { authenticationToken: String? ->
            StringBuilder().apply {
                append("[")
                append(authenticationToken)
                append("] ")
            }.toString()
        }.onErrorReturn{ throwable: Throwable? ->
            LOG.errorWithThrowable("couldn't find account for notebook guid $notebookGuid", throwable)
            ""
        }.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
    }

    /**
     * adds a intent to a notification and tracks a dismiss of that notification.
     */
    @JvmStatic
    fun attachDismissIntent(context: Context, account: AbstractAccount?, notificationID: Int, note: Notification) {
        // Add the button dismiss intent
        val intent = Intent(context, MessageReceiver::class.java)
        // The broadcast goes to MessageReceiver with the account attached. It is used as the
        // delete intent and, with changed data, as the tap intent.
        intent.action = "com.obnevio.action.NOTIFICATION_ACTION"
        // The data URI carries the notification id, for example dismiss:7004. Intents that differ
        // only in extras would map to the same PendingIntent, so the id in the data keeps each
        // notification's dismiss intent separate.
        intent.data = Uri.parse("dismiss:$notificationID")
        ServiceLocator.accountManager().putAccountInIntent(intent, account)
        // Request code 0 and flags 0; distinctness between notifications comes from the data URI
        // above, not the request code.
        note.deleteIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        val contentIntent = note.contentIntent
        if (contentIntent != null) {
            // The original tap target travels as the CONTENT_TAP extra, so the receiver can record
            // the tap and then forward it.
            intent.putExtra("CONTENT_TAP", contentIntent)

            // Track the tap
            intent.data = Uri.fromParts("content", Integer.toString(notificationID), java.lang.Long.toString(System.currentTimeMillis()))
            // The data changes to content:<id>#<current millis>. This makes the tap PendingIntent
            // differ from the delete one and from tap intents built at other times.
            note.contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        }
    }

    /**
     * Shows a notification that was scheduled for later.
     */
    class NotificationJob : Job() {
        /**
         * The id defaults to -1 when missing, which matches no case in handleNotificationJob. The
         * job always reports SUCCESS, so a failed display is not retried.
         */
        override fun onRunJob(params: Job.Params): Job.Result {
            val extras = params.getExtras()
            handleNotificationJob(context, extras.getInt("notification_id", -1),
                    extras)
            return Job.Result.SUCCESS
        }
    }

    @JvmStatic
    private fun handleNotificationJob(context: Context, id: Int, extras: PersistableBundleCompat) {
        // Falls back to the current account when the extras name none.
        var account = ServiceLocator.accountManager().getAccountFromExtras(extras)
        if (account == null) {
            account = ServiceLocator.accountManager().getAccount()
        }
        when (id) {
            // 16 is the onboarding notification scheduled by scheduleOnboardingNotification;
            // EXTRA_COMPLETED picks its text.
            16 -> showOnboardingNotification(account, context,
                    extras.getBoolean("EXTRA_COMPLETED", false))
            40 -> {
                // -1 marks a missing ordinal, and nothing is shown.
                val ordinal = extras.getInt("notificationOrdinal", -1)
                if (ordinal >= 0) {
                    try {
                        // An ordinal outside the enum's range throws here and is caught and logged
                        // below, as is any failure inside showNotification.
                        MessageManager.getInstance().showNotification(account, MessageType.NotificationKind.values()[ordinal])
                    } catch (e: Exception) {
                        LOG.debug("Failed to show notification, ordinal " + ordinal + " - " + e.toString())
                    }
                }
            }
        }
    }

    /**
     * Shows the onboarding notification
     * @param completed whether the user finished the onboarding or not
     */
    private fun showOnboardingNotification(account: AbstractAccount, context: Context, completed: Boolean) {
        // Accounts for which onboarding is skipped get no notification at all.
        if (ServiceLocator.features().shouldSkipOnboarding(account)) {
            LOG.debug("Skipping onboarding notifications")
            return
        }
        val title: String
        val msg: String
        // completed selects the "no reminder yet" copy; otherwise the user quit onboarding and
        // gets the quit copy.
        if (completed) {
            title = context.getString(R.string.onboarding_no_reminder_notification_title)
            msg = context.getString(R.string.onboarding_no_reminder_notification_msg)
        } else {
            title = context.getString(R.string.onboarding_quit_notification_title)
            msg = context.getString(R.string.onboarding_quit_notification_msg)
        }
        val intent = Intent(context, HomeActivity::class.java)
        ServiceLocator.accountManager().putAccountInIntent(intent, account)
        // Only the quit variant sets the relaunch action, so tapping it restarts onboarding
        // instead of just opening the home screen.
        if (!completed) {
            intent.action = "com.obnevio.action.ONBOARDING_RELAUNCH_ACTION"
        }
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        // Uses the launcher icon as large icon and posts straight to NotificationManager under the
        // account's id for 16, without the dismiss-tracking wrapper postNotification would add.
        val notification = b.setContentTitle(title).setContentText(msg)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher)).build()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(getNotificationId(account,
                16), notification)
    }

    /**
     * Re-posts an existing note reminder with a new due date; nothing happens when no show
     * PendingIntent exists for the note.
     */
    @JvmStatic
    fun updateReminderNotification(account: AbstractAccount, noteGuid: String, linkedNoteGuid: String?,
                                   newDueDate: Date) {
        try {
            val showId = noteGuid.hashCode()
            // FLAG_NO_CREATE returns null instead of creating, so this only tests whether a show
            // intent with the guid-hash request code is still registered.
            val testIntent = createShowReminderIntent(account, noteGuid, linkedNoteGuid, showId, PendingIntent.FLAG_NO_CREATE, null)
            if (testIntent == null) {
                return  //nothing to update
            }
            // Null extras make cancelPendingIntents take the stored bundle from pendingBundles to
            // find the clear and done codes.
            cancelPendingIntents(account, noteGuid, linkedNoteGuid, showId, null)
            // Re-shown silently (ticker false) as a note reminder, with interactedWithOth true.
            // The old notification is therefore cancelled first and the due broadcast reports
            // reminder_canceled true. If reminder notifications are now disabled, the old intents
            // are gone and nothing is re-posted.
            showReminderNotification(account, noteGuid, linkedNoteGuid, newDueDate, false, true, false)
        } catch (e: Exception) {
            LOG.errorWithThrowable("updateReminderNotification:", e)
        }
    }

    @JvmStatic
    fun buildExpiredNotification(account: AbstractAccount, context: Context, serviceLevel: ServiceLevel): Notification? {
        // BASIC has nothing to expire, so no notification is built.
        if (serviceLevel === ServiceLevel.BASIC) return null
        val offerCode: String
        // Offer codes name the lapsed tier; any level other than PRO and PREMIUM is treated as
        // plus.
        offerCode = if (serviceLevel === ServiceLevel.PRO) {
            "ctxt_professionalChurn_notification_expired"
        } else if (serviceLevel === ServiceLevel.PREMIUM) {
            "ctxt_premiumChurn_notification_expired"
        } else {
            "ctxt_plusChurn_notification_expired"
        }
        // Tapping opens the tier carousel for the lapsed level with the offer code attached.
        val intent = TierCarouselActivity.createCarouselIntent(account, context, true, serviceLevel, offerCode)
        val title = context.getString(R.string.subscription_downgrade_title)
        val text: String
        text = if (serviceLevel === ServiceLevel.PRO) {
            context.getString(R.string.pro_downgrade_text)
        } else if (serviceLevel === ServiceLevel.PREMIUM) {
            context.getString(R.string.premium_downgrade_text)
        } else {
            context.getString(R.string.plus_downgrade_text)
        }
        // The upsell view is tracked when the notification is built, whether or not the caller
        // posts it.
        Tracker.trackEvent(Tracker.getUpsellCategory(), "saw_upsell", offerCode)
        val builder = ENNotificationsBuilder(context)
        builder.setIntent(intent)
        return builder.setContentTitle(title).setContentText(text).build()
    }

    @JvmStatic
    fun buildExpiringNotification(account: AbstractAccount, context: Context, serviceLevel: ServiceLevel): Notification? {
        // Auto-renewing subscriptions do not expire, so no warning is built.
        if (account.accountInfo.isAutoRenew) return null
        val offerCode: String
        offerCode = if (serviceLevel === ServiceLevel.PRO) {
            "ctxt_professionalChurn_notification_expiring"
        } else if (serviceLevel === ServiceLevel.PREMIUM) {
            "ctxt_premiumChurn_notification_expiring"
        } else {
            "ctxt_plusChurn_notification_expiring"
        }
        // Same carousel target as the expired notice, but with the "expiring" offer code.
        val intent = TierCarouselActivity.createCarouselIntent(account, context, true, serviceLevel, offerCode)
        val title = context.getString(R.string.notify_subscription_ending_title)
        val text: String
        text = if (serviceLevel === ServiceLevel.PRO) {
            context.getString(R.string.notify_pro_ending_text)
        } else if (serviceLevel === ServiceLevel.PREMIUM) {
            context.getString(R.string.notify_premium_ending_text)
        } else {
            context.getString(R.string.notify_plus_ending_text)
        }
        // Tracked at build time, like the expired variant.
        Tracker.trackEvent(Tracker.getUpsellCategory(), "saw_upsell", offerCode)
        val builder = ENNotificationsBuilder(context)
        builder.setIntent(intent)
        return builder.setContentTitle(title).setContentText(text).build()
    }

    @JvmStatic
    fun cancelReminderIfDelayed(account: AbstractAccount, noteGuid: String, linkedNoteGuid: String?, extras: Bundle?) {
        // An empty guid would give a hash code of 0, so such calls return before probing or
        // cancelling anything.
        if (TextUtils.isEmpty(noteGuid)) return
        // The probe uses the guid hash as the request code with FLAG_NO_CREATE, so it only finds a
        // delay intent registered under that code.
        val testIntent = createDelayReminderIntent(account, noteGuid, linkedNoteGuid, noteGuid.hashCode(),
                PendingIntent.FLAG_NO_CREATE, null)
        if (testIntent != null) {
            cancelPendingIntents(account, noteGuid, linkedNoteGuid, noteGuid.hashCode(), extras)
        }
        // The notification under the guid-hash id is cancelled whether or not any PendingIntent
        // was found.
        val mng = SystemServices.getNotificationManager(Evernote.getAppContext())
        mng.cancel(noteGuid.hashCode())
    }

    @JvmStatic
    fun cancelNotification(context: Context, notificationid: Int) {
        // Cancels by raw id; callers pass a value from getNotificationId when the notification was
        // posted per account.
        val mng = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mng.cancel(notificationid)
    }

    @JvmStatic
    fun cancelPendingIntents(account: AbstractAccount, noteGuid: String?, linkedNoteGuid: String?, requestCode: Int, extras: Bundle?) {
        var extras = extras
        // Without caller extras the stored bundle is taken from the map. With caller extras the
        // stored entry is still removed, but the caller's bundle is used. Either way the map entry
        // is gone afterwards.
        if (extras == null) {
            synchronized(pendingBundles) { extras = pendingBundles.remove(requestCode) }
        } else {
            synchronized(pendingBundles) { pendingBundles.remove(requestCode) }
        }
        // Probing with FLAG_NO_CREATE and null extras works because PendingIntent matching ignores
        // extras; a match depends on the request code and intent.
        val testIntent = createShowReminderIntent(account, noteGuid, linkedNoteGuid, requestCode,
                PendingIntent.FLAG_NO_CREATE, null)
        testIntent?.let {
            it.cancel()
            LOG.infoWithThrowable("ReminderUtil:cancelPendingIntent:show cancelled for " + noteGuid, null)
        }
        extras?.let {
            // -1 is the default when the bundle has no clear code; a real request code is then
            // required before probing.
            val clearCode = it.getInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID", -1)
            if (clearCode != -1) {
                val testClearIntent = createClearedReminderIntent(account, noteGuid, linkedNoteGuid, clearCode,
                        PendingIntent.FLAG_NO_CREATE, null)
                testClearIntent?.let { intent ->
                    intent.cancel()
                    LOG.infoWithThrowable("ReminderUtil:cancelPendingIntent:clear cancelled for " + noteGuid, null)
                }
            }
            val doneCode = it.getInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", -1)
            if (doneCode != -1) {
                val testDoneIntent = createDoneReminderIntent(account, noteGuid, linkedNoteGuid, doneCode,
                        PendingIntent.FLAG_NO_CREATE, null)
                testDoneIntent?.let { intent ->
                    intent.cancel()
                    LOG.infoWithThrowable("ReminderUtil:cancelPendingIntent:done cancelled for " + noteGuid, null)
                }
            }
            // The delay intent exists only for tasks, so it is looked up only when the type flag
            // is true.
            val isTaskFlag = it.getBoolean("EXTRA_REMINDER_TYPE_FLAG")
            if (isTaskFlag) {
                val delayCode = it.getInt("EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID", -1)
                if (delayCode != -1) {
                    val delayDoneIntent = createDelayReminderIntent(account, noteGuid, linkedNoteGuid, delayCode,
                            PendingIntent.FLAG_NO_CREATE, null)
                    delayDoneIntent?.let { intent ->
                        intent.cancel()
                        LOG.infoWithThrowable("ReminderUtil:cancelPendingIntent:delay cancelled for " + noteGuid, null)
                    }
                }
            }
        }
    }

    @JvmStatic
    fun cancelReminderNotification(account: AbstractAccount, noteGuid: String, linkedNoteGuid: String?, extras: Bundle?) {
        // Same guard, probe and unconditional cancel as cancelReminderIfDelayed, but the probe
        // looks for the show intent.
        if (TextUtils.isEmpty(noteGuid)) return
        val testIntent = createShowReminderIntent(account, noteGuid, linkedNoteGuid, noteGuid.hashCode(),
                PendingIntent.FLAG_NO_CREATE, null)
        if (testIntent != null) {
            cancelPendingIntents(account, noteGuid, linkedNoteGuid, noteGuid.hashCode(), extras)
        }
        val systemService = SystemServices.getNotificationManager(Evernote.getAppContext())
        systemService.cancel(noteGuid.hashCode())
    }

    private fun dispatchAuthErrorBroadcast(caller: String, context: Context?, account: AbstractAccount) {
        // The broadcast is sent 400 ms later on a handler, not synchronously.
        LOG.debug("dispatchAuthErrorLocalBroadcast - caller = $caller")
        // Wait for 400 msec before sending out the broadcast
        HandlerUtils.postDelayed(400L, true) {
            // The null check runs when the delayed block executes; a null context only logs a
            // warning.
            if (context != null) {
                // create and populate a new intent propagated to the given context
                val intent = Intent("AuthErrorBroadcastId")
                ServiceLocator.accountManager().putAccountInIntent(intent, account)
                // A local broadcast only reaches receivers registered in this process, carrying
                // the account that hit the auth error.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            } else {
                LOG.warn("dispatchAuthErrorLocalBroadcast - context is null; unable to send broadcast")
            }
        }
    }

    /**
     * Show QuickNote notification in the notification bar
     */
    @JvmStatic
    fun setQuickNoteNotification(context: Context, show: Boolean) {
        // Request code 0 for the quick-note PendingIntent; calling again replaces the same
        // PendingIntent instead of adding a new one.
        val PENDING_REQUEST_CODE = 0
        if (show) {
            val title = context.getString(R.string.notification_new_note_title)
            val message = context.getString(R.string.notification_new_note_msg)
            val mng = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val quickNoteIntent = Intent(context, QuickNoteDialogActivity::class.java).apply {
                addCategory(Intent.CATEGORY_DEFAULT)
                // The quick-note dialog uses this action to recognise that it was launched from
                // the notification.
                action = "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET"
            }
            // Flags 0, so an existing PendingIntent for the same intent and code is reused as is.
            val pendingIntent = PendingIntent.getActivity(context, PENDING_REQUEST_CODE, quickNoteIntent, 0)
            val b = ENNotificationsBuilder(context)
            // The channel name is derived from the current account's key.
            b.setChannelId("quickNoteId" + AccountUtils.getAccountKey(ServiceLocator.accountManager().getAccount()))
            // Ongoing, minimum priority, no auto-cancel and a service category keep it as a
            // persistent entry rather than an alert.
            b.setContentIntent(pendingIntent).setWhen(0).setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(false).setOngoing(true).setCategory(Notification.CATEGORY_SERVICE)
            val bmp = BitmapUtils.fromDrawable(context, R.drawable.vd_elephant_logo)
            // The content is a custom RemoteViews layout holding title, message and a bitmap
            // rendered from the vector logo.
            val rview = RemoteViews(context.packageName, R.layout.new_note_notification_layout)
            rview.setTextViewText(R.id.title, title)
            rview.setTextViewText(R.id.text, message)
            rview.setImageViewBitmap(R.id.icon, bmp)
            b.setContent(rview)
            // A transparent small icon keeps the status bar clear while the custom layout shows
            // the logo.
            b.setSmallIcon(R.drawable.transparent)
            val n: Notification = b.build()
            // FLAG_NO_CLEAR keeps "clear all" from removing it; only cancel(51) does.
            n.flags = n.flags or Notification.FLAG_NO_CLEAR
            // Raw id 51, shared by all accounts, is the same id the hide branch cancels.
            mng.notify(51, n)
        } else {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(51)
        }
        // The preference is written only when it differs, and it follows the last show value
        // passed in.
        if (Pref.QUICK_NOTE_NOTIFICATION.value() != show) {
            Pref.QUICK_NOTE_NOTIFICATION.set(show)
        }
    }

    /**
     * Refresh the QuickNote notification based on the preferences
     */
    @JvmStatic
    fun refreshQuickNoteNotification(context: Context) {
        // With no accounts this hides the notification and, through setQuickNoteNotification, also
        // turns the preference off.
        setQuickNoteNotification(context, ServiceLocator.accountManager().hasAccounts() && Pref.QUICK_NOTE_NOTIFICATION.value())
    }

    /**
     * Gives each account its own block of 1000 ids: userId * 1000 + id. For example, userId 7 and
     * id 15 give 7015, and a null account gives 15. An id above 1000 is reported and reduced
     * modulo 1000, so 1234 becomes 234 (7234 for user 7).
     */
    @JvmStatic
    fun getNotificationId(account: AbstractAccount?, id: Int): Int {
        //each account gets its own block of 1000 ids.
        var id = id
        var USER_NOTIFICATION_ID_OFFSET = 1000
        // Only ids strictly above 1000 are reduced; 1000 itself passes through unchanged.
        if (id > USER_NOTIFICATION_ID_OFFSET) {
            AppConfig.reportRuntimeException(java.lang.IllegalArgumentException("must not have ids more than max: $USER_NOTIFICATION_ID_OFFSET"))
            id = id % USER_NOTIFICATION_ID_OFFSET
        }
        return if (account != null) {
            account.userId * USER_NOTIFICATION_ID_OFFSET + id
        } else id
    }

    /**
     * Builds the delete-intent target for a reminder: an intent marked
     * REMINDER_USER_CLEARED_NOTIFICATION with account and note guids. It is wrapped for
     * StartReminderServiceReceiver and returned as a broadcast PendingIntent.
     */
    private fun createClearedReminderIntent(account: AbstractAccount, noteGuid: String?, linkedNoteGuid: String?, requestCode: Int, flags: Int, extras: Bundle?): PendingIntent? {
        // Unlike the show, done and delay intents, this inner intent names no component.
        val dismissIntent: Intent = Intent()
        dismissIntent.putExtra("REMINDER_USER_CLEARED_NOTIFICATION", true)
        ServiceLocator.accountManager().putAccountInIntent(dismissIntent, account)
        dismissIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
        dismissIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNoteGuid)
        // With extras, the whole bundle is embedded so ReminderService can read the sibling
        // request codes. The FLE and task flags are also copied to the top level. Probes pass null
        // and skip this.
        extras?.also {
            dismissIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", it)
            dismissIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false))
            dismissIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))

        }
        val receiverIntent = ReminderService.StartReminderServiceReceiver.createIntent(dismissIntent)
        // The request code separates this reminder's clear intent from others. With FLAG_NO_CREATE
        // the call returns null when no such PendingIntent exists.
        return PendingIntent.getBroadcast(
            Evernote.getAppContext(),
            requestCode, receiverIntent, flags
        )
    }

    /**
     * Builds the task's one-hour-delay action: an inner ReminderService intent marked
     * REMINDER_USER_DELAY_ONE_HOUR, wrapped for the receiver like the other reminder intents.
     */
    private fun createDelayReminderIntent(account: AbstractAccount, noteGuid: String?, linkedNoteGuid: String?, requestCode: Int, flags: Int, extras: Bundle?): PendingIntent? {
        val dismissIntent = Intent(Evernote.getAppContext(), ReminderService::class.java)
        ServiceLocator.accountManager().putAccountInIntent(dismissIntent, account)
        dismissIntent.putExtra("REMINDER_USER_DELAY_ONE_HOUR", true)
        dismissIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
        dismissIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNoteGuid)
        // The same embedding of the request-code bundle and flags as in
        // createClearedReminderIntent.
        extras?.also {
            dismissIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", it)
            dismissIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false))
            dismissIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))
        }
        val receiverIntent = ReminderService.StartReminderServiceReceiver.createIntent(dismissIntent)
        return PendingIntent.getBroadcast(
                Evernote.getAppContext(),
                requestCode, receiverIntent, flags
        )
    }

    /**
     * Builds the done action: an inner ReminderService intent marked REMINDER_USER_CLICKED_DONE,
     * carrying the guids and, if given, the request-code bundle.
     */
    private fun createDoneReminderIntent(account: AbstractAccount, noteGuid: String?, linkedNoteGuid: String?, requestCode: Int, flags: Int, extras: Bundle?): PendingIntent? {
        val doneIntent = Intent(Evernote.getAppContext(), ReminderService::class.java)
        ServiceLocator.accountManager().putAccountInIntent(doneIntent, account)
        doneIntent.putExtra("REMINDER_USER_CLICKED_DONE", true)
        doneIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
        doneIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNoteGuid)
        extras?.also {
            doneIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", it)
            doneIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER", false))
            doneIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))
        }

        val receiverIntent = ReminderService.StartReminderServiceReceiver.createIntent(doneIntent)
        return PendingIntent.getBroadcast(
            Evernote.getAppContext(),
            requestCode, receiverIntent, flags
        )
    }

    /**
     * Builds the tap target: an inner ReminderService intent marked REMINDER_USER_SHOW_NOTE. It is
     * wrapped for StartReminderServiceReceiver and registered under requestCode, the guid hash
     * when called from this file.
     */
    private fun createShowReminderIntent(account: AbstractAccount, noteGuid: String?, linkedNoteGuid: String?,
                                         requestCode: Int, flags: Int, extras: Bundle?): PendingIntent? {
        val showIntent = Intent(Evernote.getAppContext(), ReminderService::class.java)
        ServiceLocator.accountManager().putAccountInIntent(showIntent, account)
        showIntent.putExtra("REMINDER_USER_SHOW_NOTE", true)
        showIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
        showIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNoteGuid)
        // The same extras copy as the other reminder intents; null extras are used for existence
        // probes and cancellation.
        if (extras != null) {
            showIntent.putExtra("EXTRA_REMINDER_PENDING_INTENT_IDS", extras)
            showIntent.putExtra("EXTRA_IS_FLE_FIRST_REMINDER", extras.getBoolean("EXTRA_IS_FLE_FIRST_REMINDER",
                false))
            showIntent.putExtra("EXTRA_REMINDER_TYPE_FLAG", extras.getBoolean("EXTRA_REMINDER_TYPE_FLAG"))
        }
        val receiverIntent = ReminderService.StartReminderServiceReceiver.createIntent(showIntent)
        return PendingIntent.getBroadcast(
            Evernote.getAppContext(),
            requestCode, receiverIntent, flags
        )
    }

    /**
     * Notifies when a note export has finished, either succeed or not
     */
    @JvmStatic
    fun notifyExportResult(context: Context, successful: Boolean, count: Int,
                           exportUri: Uri?) {
        // The plural formatter fills "N" in the exported-count strings, for example count 3 puts
        // "3" into the success text.
        val formatter = ComponentRegistry.INSTANCE.get(context, PluralsFormatterType::class.java).pluralFormatter()
        if (successful) {
            var openIntent: Intent? = null
            if (exportUri != null) {
                // The MIME type is inferred from the URI's file extension, so the viewer is picked
                // by extension. An unknown extension leaves the type null.
                val extension = MimeTypeMap
                    .getFileExtensionFromUrl(exportUri.toString())
                val mime = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(extension)
                openIntent = Intent()
                openIntent.action = Intent.ACTION_VIEW
                openIntent.setDataAndType(exportUri, mime)
                // The viewing app gets read and write access to the exported URI.
                openIntent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
            }
            val builder: NotificationCompat.Builder = ENNotificationsBuilder(context).setContentTitle(context.getText(com.bun.miitmdid.R.string.app_name))
                .setContentText(formatter.format(R.string.plural_res_exported_succeed, "N", count.toString()))
                .setSmallIcon(R.drawable.vd_ic_notif_succeed)
            // An open intent is attached only when an export URI was given; otherwise tapping does
            // nothing beyond dismiss tracking.
            openIntent?.let {(builder as ENNotificationsBuilder).setIntent(it) }
            // A null account means the raw id 5 is used, the same id showMultiProgressNotification
            // posts type 5 under, so this result replaces that progress entry.
            postNotification(context, null, 5, builder.build())
        } else {
            postNotification(context, null, 5,
                ENNotificationsBuilder(context).setContentTitle(context.getText(com.bun.miitmdid.R.string.app_name))
                    .setContentText(formatter.format(R.string.plural_res_exported_fail, "N", count.toString()))
                    .setSmallIcon(R.drawable.vd_ic_notif_fail).build())
        }
        // Raw id 6 matches the type-6 progress notification, which is removed once the export
        // result is shown.
        cancelNotification(context, 6)
    }

    @JvmStatic
    fun notifyAuthError(context: Context, account: AbstractAccount) {
        // Logs a stack trace of the caller to show where the auth error was raised.
        LOG.debug("notifyAuthError/AUTH_ERROR_ID - called " + AppConfig.getStackTraceStringChecked(4, true))
        val lsm = LogoutStateManager.getInstance()
        // No auth-error notice is posted for an account the user deliberately signed out of.
        if (lsm.isLoggedOutWillingly(account.userId)) { // User logged out.
            LOG.debug("notifyAuthError/AUTH_ERROR_ID - User logged out willingly. Do not notify.")
            return
        }
        // Tapping opens the landing screen with reauth=true to prompt for credentials again.
        val intent = Intent(context, LandingActivityV7::class.java)
        intent.putExtra("reauth", true)
        intent.action = "com.obnevio.action.DUMMY_ACTION"
        val errTitle = context.getString(R.string.notification_auth_error_title)
        val errMsg = context.getString(R.string.notification_auth_error_msg)
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        b.useAlertDefaults()
        // Per-account id 4; the in-app broadcast follows after posting, delayed by 400 ms.
        postNotification(context, account, 4, b.setContentTitle(errTitle).setContentText(errMsg).build())
        dispatchAuthErrorBroadcast("notifyAuthError", context, account)
    }

    @JvmStatic
    fun notifyAuthRevoked(context: Context, account: AbstractAccount) {
        LOG.debug("notifyAuthRevokedFromServer/AUTH_ERROR_WITH_MSG - called")
        // Title and message both come from the expired-password strings.
        val errTitle = context.getString(R.string.invalid_auth_password_expired_non_en)
        val errMsg = context.getString(R.string.invalid_auth_password_expired)
        val intent = Intent(context, LandingActivityV7::class.java)
        intent.putExtra("reauth", true)
        intent.action = "com.obnevio.action.DUMMY_ACTION"
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        b.useAlertDefaults()
        // Per-account id 14, separate from the plain auth error's id 4, so both can be shown.
        postNotification(context, account, 14, b.setContentTitle(errTitle).setContentText(errMsg).build())
        dispatchAuthErrorBroadcast("notifyAuthRevokedFromServer", context, account)
    }

    @JvmStatic
    fun notifyInsufficientStorage(context: Context) {
        // Logs the current available space before warning.
        LOG.error("notifyInsufficientStorage() - warn that data space is too low.  space=" + StorageMemoryUtils.getAvailableSpace())
        val title = StorageMemoryUtils.getInsufficientStorageTitle(context)
        // Removable external storage gets a message different from the one for built-in phone
        // storage.
        val text = if (Environment.isExternalStorageRemovable()) context.getString(R.string.notification_insufficient_storage_msg) else context.getString(R.string.notification_insufficient_storage_phone_msg)
        val intent = Intent(context, EvernotePreferenceActivity::class.java)
        intent.action = "com.obnevio.action.DUMMY_ACTION"
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        b.useAlertDefaults()
        // Null account, so the raw id 2 is used, which notifyLowStorageDetails also posts under.
        postNotification(context, null, 2, b.setContentTitle(title).setContentText(text).build())
    }

    /**
     * Notify user with detailed storage memory status
     */
    @JvmStatic
    fun notifyLowStorageDetails(context: Context) {
        // The title is fixed; the text stays "" if reading the storage sizes fails.
        val title = context.getString(R.string.notification_insufficient_storage_title)
        var text: String? = ""
        try {
            val total = StorageMemoryUtils.getTotalSpace()
            val avail = StorageMemoryUtils.getAvailableSpace()
            var unit = 0
            // The total is converted from bytes to MB and, above 1024 MB, to GB. For example,
            // 34359738368 bytes is 32768 MB, which becomes 32.0 with unit 1.
            var size = total / 1048576f
            if (size > 1024) {
                size /= 1024f
                unit = 1
            }
            // Available space is shown in whole MB by integer division, so 524288000 bytes gives
            // 500.
            val mAvail = avail / 1024 / 1024
            // The GB format shows available MB and total GB with two decimals, for example 500 MB
            // out of 32.00 GB. The MB format shows both as whole MB.
            if (unit != 0) {
                text = String.format(
                        context.resources.getString(R.string.notification_insufficient_space_size_gb)
                                ?: "%d MB out of %.2f GB available.", mAvail, size)
            } else {
                text = String.format(
                        context.resources.getString(R.string.notification_insufficient_space_size_mb)
                                ?: "%d MB out of %d MB available.", mAvail,
                        size.toLong())
            }
        } catch (e: Exception) {
            // On failure the empty text is posted anyway.
            LOG.errorWithThrowable("getMemorySizeString", e)
        }
        val mng = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The content intent is a dummy broadcast with request code 0; tapping only auto-cancels
        // the notification.
        val intent = PendingIntent.getBroadcast(context, 0,
                Intent("com.obnevio.action.DUMMY_ACTION"), 0)
        val b = ENNotificationsBuilder(context)
        b.useAlertDefaults()
        // Green light 300 ms on and 1000 ms off; FLAG_SHOW_LIGHTS below is added so the light
        // pattern applies.
        val note = b.setContentTitle(title).setContentText(text).setContentIntent(intent).setSmallIcon(
                R.drawable.ic_notification_normal).setWhen(System.currentTimeMillis()).setLights(Color.GREEN,
                300, 1000).setAutoCancel(true).build()
        note.flags = note.flags or Notification.FLAG_SHOW_LIGHTS
        // Id 2 is the same raw id notifyInsufficientStorage posts under, so the two replace each
        // other.
        mng.notify(2, note)
    }

    @JvmStatic
    fun showMultiProgressNotification(context: Context, type: Int, ticker: CharSequence,
                                      icon: Int, current: Int, max: Int, bytesDownloaded: Int, bytesTotal: Int) {
        val time = System.currentTimeMillis()
        // Throttles updates to one every 500 ms.
        if (time - lastShownTime < 500) {
            return
        }
        // lastShownTime advances only when an update is actually posted.
        lastShownTime = time
        val mng = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Built directly as a Notification rather than through the builder, with a dummy broadcast
        // as its content intent.
        val note = Notification()

        note.contentIntent = PendingIntent.getBroadcast(context, 0, Intent("com.obnevio.action.DUMMY_ACTION"), 0)
        note.icon = icon
        note.tickerText = ticker
        note.`when` = System.currentTimeMillis()
        val remoteViews: RemoteViews
        val content: String
        // Type 5 is the multi-save layout and type 6 the multi-download subtask layout; any other
        // type uses the generic text with the save layout.
        when (type) {
            5 -> {
                content = context.getString(R.string.multi_save)
                remoteViews = RemoteViews(context.packageName, R.layout.status_bar_multi_progress)
            }
            6 -> {
                content = context.getString(R.string.multi_download)
                remoteViews = RemoteViews(context.packageName,
                        R.layout.status_bar_multi_progress_subtask)
            }
            else -> {
                content = context.getString(R.string.multi_generic)
                remoteViews = RemoteViews(context.packageName, R.layout.status_bar_multi_progress)
            }
        }
        // Fills the placeholders by plain string replacement, so current 3 and max 10 put "3" and
        // "10" where %1$s and %2$s stood.
        val text = content.replace("%1\$s", current.toString()).replace("%2\$s", max.toString())
        remoteViews.setTextViewText(R.id.title, ticker)
        remoteViews.setTextViewText(R.id.text, text)
        remoteViews.setTextViewText(R.id.progress_text,
                StorageMemoryUtils.formatBytes(bytesDownloaded.toLong()) + " / " + StorageMemoryUtils.formatBytes(bytesTotal.toLong()))
        // The bar uses byte counts, not item counts, so it tracks the download size.
        remoteViews.setProgressBar(R.id.progress, bytesTotal, bytesDownloaded, false)
        note.contentView = remoteViews
        // type doubles as the raw notification id, so each type keeps one updating entry.
        mng.notify(type, note)
    }

    @JvmStatic
    fun notifyNoteSizeExceeded(context: Context, account: AbstractAccount) {
        val title = context.getString(R.string.notification_note_size_title)
        var text: String? = null
        // Only non-top-tier members get upgrade text and a carousel intent; top-tier members get
        // the title alone with no text and no intent.
        val isToCarousel = !account.accountInfo.isTopTierMember()
        var intent: Intent? = null
        if (isToCarousel) {
            // Records the upgrade offer code for tracking under this notification's key.
            OfferCodes.put(context
                , "notifyNoteSizeExceeded", "action.tracker.upgrade_to_premium")
            text = context.getString(R.string.notification_note_size_msg)
            // The carousel highlights PREMIUM only when a premium upgrade is available; otherwise
            // no level is preselected.
            intent = TierCarouselActivity.createCarouselIntent(account, context, account.accountInfo.isPremiumUpgradeAvailable(), if (account.accountInfo.isPremiumUpgradeAvailable()) ServiceLevel.PREMIUM else null, "ctxt_note_size_exceeded_notification")
            intent.action = "com.obnevio.action.DUMMY_ACTION"
        }
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        b.useAlertDefaults()
        // Per-account id 15.
        postNotification(context, account, 15, b.setContentTitle(title).setContentText(text).build())
    }

    @JvmStatic
    fun notifyNotebookUploadFailure(context: Context, account: AbstractAccount, notebookName: String, guid: String, resId: Int) {
        LOG.infoWithThrowable("notifyNotebookUploadFailure()::notebookGuid=$guid", null)
        val id = guid.hashCode()
        // Kotlin's remainder keeps the sign of the hash, so the raw id lies between -999 and 999.
        // For example, a hash of -12345 gives -345.
        val notificationId = id % 1000
        val title: CharSequence = context.getString(resId)
        // The notebook name replaces %s; with several accounts getNotebookLabel does not use this
        // text.
        val content = context.getString(R.string.notify_upload_notebook_failure_summary).replace("%s", notebookName)
        getNotebookLabel(guid, content).subscribe({ label: String ->
            val intent = Intent("com.obnevio.action.DUMMY_ACTION")
            // The intent opens EldarenMainActivity with fragment id 75.
            intent.putExtra("FRAGMENT_ID", 75)
            intent.setClass(context, EldarenMainActivity::class.java)
            val b = ENNotificationsBuilder(context)
            b.setIntent(intent)
            b.useAlertDefaults()
            // The remainder above becomes the per-account id, for example userId 7 and -345 give
            // 6655.
            postNotification(context, account, notificationId, b.setContentTitle(title).setContentText(label).build())
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
    }

    /**
     * Schedule notification to be shown at later point in time
     */
    @JvmStatic
    fun scheduleOnboardingNotification(account: AbstractAccount, context: Context,
                                       completed: Boolean, delay: Long) {
        // A zero or negative delay shows the notification immediately instead of scheduling a job.
        if (delay <= 0) {
            showOnboardingNotification(account, context, completed)
        } else {
            // The extras carry the account, id 16 and the completed flag, which
            // handleNotificationJob reads back.
            val extras = PersistableBundleCompat()
            ServiceLocator.accountManager().putAccountToExtras(extras, account)
            extras.putInt("notification_id",
                    16)
            extras.putBoolean("EXTRA_COMPLETED", completed)
            extras.putInt("notification_id", 16)
            ServiceLocator.accountManager().putAccountToExtras(extras, account)
            // The tag must match the one under which NotificationJob is registered for the job to
            // run.
            val builder = JobRequest.Builder("NotificationUtil.NotificationJob")
            builder.setExtras(extras)
            // Start and end of the window are both delay, asking for the job at that exact offset.
            builder.setExecutionWindow(delay, delay)
            builder.build().schedule()
        }
    }

    @JvmStatic
    fun notifyUpgraded(context: Context, account: AbstractAccount, level: ServiceLevel) {
        // BASIC is not an upgrade, so nothing is posted.
        if (level === ServiceLevel.BASIC) return
        val title: String
        val text: String
        if (level === ServiceLevel.PRO) {
            title = context.resources.getString(R.string.upgraded_to_pro)
            text = context.resources.getString(R.string.promo_success_pro)
        } else if (level === ServiceLevel.PREMIUM) {
            title = context.resources.getString(R.string.upgraded_to_premium)
            text = context.resources.getString(R.string.promo_success_premium)
        } else { // plus
            title = context.resources.getString(R.string.upgraded_to_plus)
            text = context.resources.getString(R.string.promo_success_plus)
        }
        // Per-account id 1; a later upgrade notice replaces an earlier one.
        postNotification(context, account, 1, ENNotificationsBuilder(context).
                setContentTitle(title).setContentText(text).build())
    }

    /**
     * Notifies the user that a purchase failed.
     * @param e Exception
     */
    @JvmStatic
    fun notifyPurchaseFailure(context: Context, account: AbstractAccount?, e: Exception) {
        @StringRes val titleId: Int
        @StringRes val msgId: Int
        if (e is ENPurchaseServiceException) {
            val error = e as ENPurchaseServiceException
            // Cases are matched on the error code's enum name.
            when (error.getErrorCode().name) {
                "ALREADY_PREMIUM" -> {
                    val title = context.getString(R.string.already_premium_title)
                    val msg = context.getString(R.string.already_premium_text)
                    val b = ENNotificationsBuilder(context)
                    b.useAlertDefaults()
                    // Already-premium and pending-billing notices have no tap intent and share id
                    // 8 with the generic failure notice.
                    postNotification(context, account, 8, b.setContentTitle(title).setContentText(msg).build())
                    return
                }
                "PREMIUM_PENDING" -> {
                    val title = context.getString(R.string.billing_incomplete_title)
                    val msg = context.getString(R.string.billing_incomplete_msg)
                    val b = ENNotificationsBuilder(context)
                    b.useAlertDefaults()
                    postNotification(context, account, 8, b.setContentTitle(title).setContentText(msg).build())
                    return
                }
                else -> {
                    // Any other billing error code falls back to the generic failure texts.
                    titleId = R.string.purchase_fail_title
                    msgId = R.string.purchase_fail_text
                }
            }
        } else {
            titleId = R.string.purchase_fail_title
            msgId = R.string.purchase_fail_text
        }
        val title = context.getString(titleId)
        val msg = context.getString(msgId)
        // Without an account, no premium upgrade is assumed and the carousel preselects no level.
        val isPremium = if (account != null) account.accountInfo.isPremiumUpgradeAvailable() else false
        val intent: Intent = TierCarouselActivity.createCarouselIntent(account, context, isPremium, if (isPremium) ServiceLevel.PREMIUM else null, "ctxt_purchase_failed_notification")
        intent.action = "com.obnevio.action.DUMMY_ACTION"
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        b.useAlertDefaults()
        // Per-account id 8, also cleared by notifySubscriptionExtended.
        postNotification(context, account, 8,
                b.setContentTitle(title).setContentText(msg).build())
    }

    @JvmStatic
    fun notifyOverQuota(context: Context, account: AbstractAccount, exceededQuota: Int, currentQuotaIndex: Int, serviceLevel: ServiceLevel) {
        // Business service levels and business users get no over-quota notice.
        if (serviceLevel === ServiceLevel.BUSINESS) return
        if (account.accountInfo.isBusinessUser()) {
            LOG.warn("notifyQuota(): user is business, returning..")
            return
        }
        // The title includes the exceeded quota figure, for example 90 becomes "90" in the string.
        val title = context.getString(R.string.notification_over_quota_title,
                Integer.toString(exceededQuota))
        var text: String? = null
        var discountText: String? = null
        var offerCode: String? = null
        var intent: Intent? = null
        // PREMIUM accounts get only the title, with no text and no intent. Other levels get an
        // upgrade path.
        if (serviceLevel !== ServiceLevel.PREMIUM) {
            offerCode = PayWallDiscounts.getPromotionCode("paywall_discount_quota")
            discountText = PayWallDiscounts.getDiscountText("paywall_discount_quota")
            OfferCodes.put(context, "notifyToIncreaseQuota", "action.tracker.upgrade_to_premium")
            text = context.getString(R.string.notification_over_quota_msg)
            // With no promotion code, the offer code is built from the quota index, for example
            // index 2 gives ctxt_nearquota_notification_over2.
            intent = TierCarouselActivity.createCarouselIntent(account, context, true, ServiceLevel.PREMIUM,
                    if (TextUtils.isEmpty(offerCode)) "ctxt_nearquota_notification_over" + currentQuotaIndex
                    else offerCode)
            // The carousel opens with the quota feature highlighted.
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, "QUOTA_LEVEL")
            intent.action = "com.obnevio.action.DUMMY_ACTION"
        }
        val b = ENNotificationsBuilder(context)
        b.setIntent(intent)
        // Per-account id 3; a discount text, when present, replaces the standard over-quota
        // message.
        postNotification(context, account, 3, b.setContentTitle(title).setContentText(
                if (TextUtils.isEmpty(discountText)) text else discountText).build())
    }

    /**
     * Notify the failure of workspace upload.
     *
     * @param account: The account that the notebook of interest belongs to
     * @param cause: The exception that represents the failure cause.
     * @param notebookGuid: The Guid of the notebook of interest.
     * @param notebookName: The display name of notebook of interest.
     */
    fun notifyWorkspaceUploadFailure(account: AbstractAccount, cause: Exception,
                                      notebookGuid: String, notebookName: String) {
        // Resolved against the application context instead of a passed-in context.
        LOG.infoWithThrowable("notifyWorkspaceUploadFailure()::notebookGuid=$notebookGuid", null)
        val context: Context = Evernote.getAppContext()
        val id = notebookGuid.hashCode()
        // As in notifyNotebookUploadFailure, the id lies between -999 and 999 before
        // postNotification offsets it per account.
        val notificationId = id % 1000
        val title = context.getString(R.string.failed_to_upload_workspace_title, notebookName)
        var content: String? = null
        // Only a UserException with BAD_DATA_FORMAT on the name or description, or
        // PERMISSION_DENIED on authenticationToken, sets a message. Any other cause leaves the
        // content null, and only the title is shown.
        if (cause is UserException) {
            val userexp: UserException = cause as UserException
            if (userexp.getErrorCode() == ErrorCode.BAD_DATA_FORMAT) {
                if ("Workspace.name" == userexp.getParameter()) {
                    content = context.getString(R.string.failed_to_upload_workspace_name_invalid,
                            notebookName)
                } else if ("Workspace.description" == userexp.getParameter()) {
                    content = context.getString(R.string.failed_to_upload_workspace_description_invalid,
                            notebookName)
                }
            } else if (userexp.getErrorCode() == ErrorCode.PERMISSION_DENIED) {
                if ("authenticationToken" == userexp.getParameter()) {
                    content = context.getString(R.string.failed_to_upload_workspace_permission_denied,
                            notebookName)
                }
            }
        }
        val b = ENNotificationsBuilder(context)
        // Tapping opens the intent from WorkspaceIntents.createIntent.
        b.setIntent(WorkspaceIntents.createIntent(context))
        b.useAlertDefaults()
        postNotification(context, account, notificationId, b.setContentTitle(title).setContentText(content).build())
    }
}
