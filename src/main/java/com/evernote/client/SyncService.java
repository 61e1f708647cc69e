/*
 * Queues account syncs and runs them as a job-intent service. requestSync marks the account
 * pending under SYNC_LOCK, then enqueues the work at once for a manual request or after a
 * two-second delay on the main-thread handler for any other mode. onHandleWork marks the accounts
 * running and passes each one to SyncTaskFunction. performSync carries out one account's run: a
 * network check, the note store exchange (download chunks from the stored USN, then upload dirty
 * notebooks, tags and notes), a user refresh and a co-space sync, ending in a SyncDone or
 * SyncError event and the next scheduled run. Private helpers turn rows into service objects and
 * keep each row's usn and dirty columns in step with the account's USN.
 */
package com.evernote.client;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.util.BitmapFileUtil;
import com.evernote.util.ServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import logging.TaggedLogger;
import service.RemoteNoteStore;
import syncapi.SyncChunk;
import syncapi.SyncStateInfo;
import tiers.ConflictInfo;
import tiers.FallbackPayload;
import tiers.NoteAttributes;
import tiers.Resource;
import tiers.ResourceAttributes;
import tiers.ResourceData;
import tiers.SyncItem;
import types.Tag;

/**
 * The sync engine's entry points. A request queues the work for its account (or every valid
 * account); each account then syncs on the single sync thread and reports through sync events.
 */
public class SyncService extends EvernoteJobIntentService {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(SyncService.class);

    /**
     * isSyncThread matches thread names against this prefix, and syncScheduler's thread factory
     * gives its thread this name.
     */
    private static final String SYNC_THREAD_NAME = "SyncThread";
    /**
     * Intent extra keys; the mode travels as its ordinal, so SyncMode's order must stay stable.
     */
    private static final String EXTRA_SYNC_MODE = "sync_mode";
    private static final String EXTRA_FORCE_USER_UPDATE = "force_user_update";
    private static final String EXTRA_MESSAGES = "messages";
    private static final String EXTRA_REASON = "reason";
    /** Automatic (non-manual) requests wait this long so bursts of changes share one sync. */
    private static final long SYNC_DELAY_MILLIS = 2000;

    /** Guards pendingAccounts and runningAccounts. */
    static final Object SYNC_LOCK = new Object();
    /** Accounts whose sync is queued but not started. */
    static final Set<AbstractAccount> pendingAccounts = new HashSet<>();
    /** Pending accounts whose automatic request waits for its delay. */
    private static final Set<AbstractAccount> delayedAccounts = new HashSet<>();
    /** Accounts whose sync has started and not completed. */
    static final Set<AbstractAccount> runningAccounts = new HashSet<>();

    /**
     * A single-thread executor, so every task scheduled here runs on the one SyncThread, one after
     * another in submission order.
     */
    static final Scheduler syncScheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> new Thread(r, SYNC_THREAD_NAME)));

    /**
     * Bound to the main looper, so each delayed request's runnable runs on the main thread.
     */
    private static final Handler delayHandler = new Handler(Looper.getMainLooper());
    /**
     * Tags every delayed post so cancelSyncDelay can remove those posts and no other callbacks on
     * the shared main-thread handler.
     */
    private static final Object SYNC_DELAY_TOKEN = new Object();

    /**
     * Volatile because setPaused may write it from any thread while requestSync reads it without
     * holding SYNC_LOCK.
     */
    private static volatile boolean paused;
    /**
     * Set by onManualSyncRequested and cleared by the next performSync, so it relabels exactly one
     * run.
     */
    private static volatile boolean manualSyncRequested;

    /** Ordinals travel in the SYNC_DONE broadcast ("sync_type"): keep the order. */
    public enum SyncMode {
        /**
         * MANUAL is the one mode that requestSync enqueues without the two-second delay.
         */
        MANUAL,
        FOREGROUND,
        BY_APP_IMP
    }

    /**
     * Immutable request settings; toIntent and fromIntent carry them across the job queue as
     * intent extras.
     */
    public static class SyncOptions {
        /** The account to sync; null syncs every valid account. */
        @Nullable
        public final AbstractAccount account;
        public final boolean forceUserUpdate;
        public final SyncMode mode;
        public final boolean syncMessages;

        /**
         * Defaults: no explicit account, no forced user update, BY_APP_IMP mode, and messages
         * included.
         */
        public SyncOptions() {
            this(null, false, SyncMode.BY_APP_IMP, true);
        }

        public SyncOptions(SyncMode mode) {
            this(null, false, mode, true);
        }

        public SyncOptions(boolean forceUserUpdate, SyncMode mode) {
            this(null, forceUserUpdate, mode, true);
        }

        public SyncOptions(@Nullable AbstractAccount account, boolean forceUserUpdate, SyncMode mode, boolean syncMessages) {
            this.account = account;
            this.forceUserUpdate = forceUserUpdate;
            this.mode = mode;
            this.syncMessages = syncMessages;
        }

        /**
         * The account is not written here; requestSync adds it separately through the account
         * manager, and fromIntent reads it back the same way.
         */
        Intent toIntent(Intent intent) {
            return intent.putExtra(EXTRA_SYNC_MODE, mode.ordinal())
                    .putExtra(EXTRA_FORCE_USER_UPDATE, forceUserUpdate)
                    .putExtra(EXTRA_MESSAGES, syncMessages);
        }

        static SyncOptions fromIntent(Intent intent) {
            // A missing mode extra falls back to BY_APP_IMP; an ordinal outside SyncMode's range
            // throws ArrayIndexOutOfBoundsException.
            SyncMode mode = SyncMode.values()[intent.getIntExtra(EXTRA_SYNC_MODE, SyncMode.BY_APP_IMP.ordinal())];
            return new SyncOptions(ServiceLocator.accountManager().getAccountFromIntent(intent),
                    intent.getBooleanExtra(EXTRA_FORCE_USER_UPDATE, false), mode, intent.getBooleanExtra(EXTRA_MESSAGES, true));
        }

        @Override
        public String toString() {
            return "SyncOptions{mode=" + mode + ", forceUserUpdate=" + forceUserUpdate + ", syncMessages=" + syncMessages + "}";
        }
    }

    /**
     * Queues a sync. Returns false when syncing is paused or there is no valid account to sync;
     * true when the sync is queued (or already pending for the account).
     */
    public static boolean requestSync(@Nullable Context context, @Nullable SyncOptions options, String reason) {
        // A null options argument becomes the defaults, so a bare request is an automatic sync
        // that includes messages.
        if (options == null) {
            options = new SyncOptions();
        }
        // The pause check comes first, so a paused service drops even a request for a valid
        // account.
        if (paused) {
            LOGGER.info("requestSync(): paused, dropped: " + reason);
            return false;
        }
        // With no explicit account, the current account is used for the validity check and as the
        // pending key. The intent still carries options.account, which is null, so onHandleWork
        // then syncs every account.
        AbstractAccount account = options.account != null ? options.account : ServiceLocator.accountManager().getAccount();
        if (account == null || !account.isValid()) {
            LOGGER.info("requestSync(): no valid account, dropped: " + reason);
            return false;
        }
        // The check and the add happen under one lock, so two concurrent requests for one account
        // queue a single sync. The second request returns true, but its options are discarded;
        // prepareSync clears the mark when a caller needs its own options used.
        synchronized (SYNC_LOCK) {
            if (pendingAccounts.contains(account)) {
                return true;
            }
            pendingAccounts.add(account);
        }
        LOGGER.info("requestSync(): " + options + " reason: " + reason);
        Intent intent = options.toIntent(new Intent()).putExtra(EXTRA_REASON, reason);
        // This passes options.account rather than the resolved account, so an all-accounts request
        // stays one at handling time.
        ServiceLocator.accountManager().putAccountInIntent(intent, options.account);
        if (options.mode == SyncMode.MANUAL) {
            enqueueWork(SyncService.class, intent);
        } else {
            // The account is recorded as delayed before the post, so cancelSyncDelay can undo its
            // pending mark while the runnable waits.
            synchronized (SYNC_LOCK) {
                delayedAccounts.add(account);
            }
            // On the main thread, the runnable first drops the delayed mark and then enqueues; the
            // pending mark stays until the sync itself handles it.
            delayHandler.postAtTime(() -> {
                synchronized (SYNC_LOCK) {
                    delayedAccounts.remove(account);
                }
                enqueueWork(SyncService.class, intent);
            }, SYNC_DELAY_TOKEN, SystemClock.uptimeMillis() + SYNC_DELAY_MILLIS);
        }
        return true;
    }

    public static boolean requestSync(@Nullable SyncOptions options, String reason) {
        return requestSync(Evernote.getAppContext(), options, reason);
    }

    /**
     * Like the other startSync and runService overloads, this forwards to requestSync and drops
     * its result, so a dropped request cannot be seen here.
     */
    public static void startSync(@Nullable Context context, @Nullable SyncOptions options, String reason) {
        requestSync(context, options, reason);
    }

    public static void startSync(@Nullable SyncOptions options, String reason) {
        requestSync(Evernote.getAppContext(), options, reason);
    }

    public static void startSync(AbstractAccount account) {
        requestSync(Evernote.getAppContext(), new SyncOptions(account, false, SyncMode.BY_APP_IMP, true), "startSync(account)");
    }

    public static boolean sync(@Nullable SyncOptions options, String reason) {
        return requestSync(Evernote.getAppContext(), options, reason);
    }

    public static void runService(Context context, @Nullable SyncOptions options, String reason) {
        requestSync(context, options, reason);
    }

    /**
     * Drops the automatic requests still waiting for their delay.
     */
    /** Fetches the session's user from the user store; the session keeps it (getUser). */
    public static void syncUser(EvernoteSession session) throws com.evernote.thrift.TException {
        // The token comes from the same session. A TException propagates, and in performSync the
        // catch turns it into a SyncError event.
        session.setUser(session.getUserStoreClient().fetchUser(session.getAuthenticationToken()));
    }

    /** Stores what the fetched user tells of the account: its uploaded bytes, service level and creation time. */
    public static void updateUser(EvernoteSession session, Context context, userstore.User user, AbstractAccount account) {
        account.getAccountInfo().setUploaded(user.getUploaded(), false);
        account.getAccountInfo().setAccountCreationTime(user.getCreated());
        // findByValue returns null for a value the enum lacks, and the stored service level then
        // stays as it was.
        tiers.ServiceLevel level = tiers.ServiceLevel.findByValue(user.getServiceLevel());
        if (level != null) {
            account.getAccountInfo().setServiceLevel(level, true);
        }
    }

    public static void cancelSyncDelay() {
        // Only posts tagged with SYNC_DELAY_TOKEN are removed. This happens before the sets are
        // cleared, so no waiting runnable can enqueue work for an account that is no longer
        // pending.
        delayHandler.removeCallbacksAndMessages(SYNC_DELAY_TOKEN);
        synchronized (SYNC_LOCK) {
            // Only delayed accounts lose their pending mark; accounts whose manual work is already
            // enqueued stay pending.
            pendingAccounts.removeAll(delayedAccounts);
            delayedAccounts.clear();
        }
    }

    /** While paused, sync requests are dropped. */
    public static void setPaused(boolean paused) {
        // Requests already queued or running are not affected; only later requestSync calls are
        // dropped.
        SyncService.paused = paused;
    }

    /** The running sync reports itself as a manual one. */
    public static void onManualSyncRequested() {
        manualSyncRequested = true;
    }

    /**
     * Clears the account's pending mark, so the next request queues a sync with its own options.
     */
    public static void prepareSync(AbstractAccount account) {
        // Work already enqueued or posted for the account still runs. Only the deduplication in
        // requestSync is reset.
        synchronized (SYNC_LOCK) {
            pendingAccounts.remove(account);
        }
    }

    /** Syncs the account now, with its user info, and waits until that sync is done. */
    public static void forceRefresh(AbstractAccount account) throws InterruptedException {
        // Without this step, an existing pending mark would make requestSync return true without
        // queuing these options.
        prepareSync(account);
        // MANUAL skips the delay, forceUserUpdate is true and messages are off. A paused service
        // or an invalid account returns false and skips the wait.
        if (requestSync(Evernote.getAppContext(), new SyncOptions(account, true, SyncMode.MANUAL, false), "forceRefresh")) {
            // This waits on every account's sync, not only this one, and blocks the calling thread
            // while it polls.
            awaitSyncComplete();
        }
    }

    /** After the local cache was cleared, every account syncs again. */
    public static void onCacheCleared() {
        // Each account gets its own request, so the per-account pending check collapses duplicates
        // one account at a time.
        for (AbstractAccount account : ServiceLocator.accountManager().getAccounts()) {
            requestSync(Evernote.getAppContext(), new SyncOptions(account, false, SyncMode.BY_APP_IMP, true), "onCacheCleared");
        }
    }

    /** Blocks until no sync is queued or running. */
    public static void awaitSyncComplete() throws InterruptedException {
        // Polls every 100 ms and returns only when both sets are empty at the same check. There is
        // no timeout, so it blocks for as long as any account stays in either set.
        while (true) {
            synchronized (SYNC_LOCK) {
                if (pendingAccounts.isEmpty() && runningAccounts.isEmpty()) {
                    return;
                }
            }
            Thread.sleep(100);
        }
    }

    public static boolean isSyncThread() {
        // Threads whose names start with the same prefix also match, because this compares by
        // prefix.
        return Thread.currentThread().getName().startsWith(SYNC_THREAD_NAME);
    }

    public static boolean isSyncRunning() {
        synchronized (SYNC_LOCK) {
            return !runningAccounts.isEmpty();
        }
    }

    public static boolean isSyncing() {
        synchronized (SYNC_LOCK) {
            return !runningAccounts.isEmpty() || !pendingAccounts.isEmpty();
        }
    }

    /**
     * A null account is accepted; it matches only if null was added to a set.
     */
    public static boolean isSyncInProgress(@Nullable AbstractAccount account) {
        synchronized (SYNC_LOCK) {
            return runningAccounts.contains(account) || pendingAccounts.contains(account);
        }
    }

    public static void postEvent(SyncEvent event, boolean inForeground) {
        ServiceLocator.syncEventSender().sendEvent(event, inForeground);
    }

    public static <T> Observable<T> observeEvent(Class<T> eventClass) {
        // ofType keeps only events of the requested class and casts them, dropping all other sync
        // events.
        return ServiceLocator.syncEventSender().observeSyncEvents().ofType(eventClass);
    }

    public static <T> Observable<T> observeSyncEvent(Class<T> eventClass) {
        return observeEvent(eventClass);
    }

    /**
     * A note row of the notes table (withAttributes: with its note attributes, its tag names and its resources too).
     */
    public static ConflictInfo noteFromCursor(AbstractAccount account, Cursor cursor, boolean withAttributes) {
        ConflictInfo note = new ConflictInfo();
        note.setGuid(string(cursor, "guid"));
        note.setNotebookGuid(string(cursor, "notebook_guid"));
        note.setTitle(string(cursor, "title"));
        // The length is read as a long and cast to int; the usn below is cast the same way.
        note.setContentLength((int) number(cursor, "content_length"));
        int hash = cursor.getColumnIndex("content_hash");
        // The hash is set only when the column holds a blob, so a NULL or text value, or a missing
        // column, leaves it unset.
        if (hash >= 0 && cursor.getType(hash) == Cursor.FIELD_TYPE_BLOB) {
            note.setContentHash(cursor.getBlob(hash));
        }
        note.setCreated(number(cursor, "created"));
        note.setUpdated(number(cursor, "updated"));
        note.setDeleted(number(cursor, "deleted"));
        // Any nonzero value counts as active, including the negative marker that syncWithNoteStore
        // reads as removed from the trash.
        note.setActive(number(cursor, "is_active") != 0);
        note.setUpdateSequenceNum((int) number(cursor, "usn"));
        if (withAttributes) {
            NoteAttributes attributes = new NoteAttributes();
            attributes.setSubjectDate(number(cursor, "subject_date"));
            attributes.setLatitude(real(cursor, "latitude"));
            attributes.setLongitude(real(cursor, "longitude"));
            attributes.setAltitude(real(cursor, "altitude"));
            attributes.setAuthor(string(cursor, "author"));
            attributes.setSource(string(cursor, "source"));
            attributes.setSourceURL(string(cursor, "source_url"));
            attributes.setSourceApplication(string(cursor, "source_app"));
            attributes.setPlaceName(string(cursor, "place_name"));
            attributes.setContentClass(string(cursor, "content_class"));
            attributes.setShareDate(number(cursor, "note_share_date"));
            // Zero, which includes a missing column, means no reminder, so each of the three
            // reminder attributes stays unset rather than being set to 0.
            if (number(cursor, "task_date") != 0) { // a reminder: its order, its time and the time it was done
                attributes.setReminderOrder(number(cursor, "task_date"));
            }
            if (number(cursor, "task_due_date") != 0) {
                attributes.setReminderTime(number(cursor, "task_due_date"));
            }
            if (number(cursor, "task_complete_date") != 0) {
                attributes.setReminderDoneTime(number(cursor, "task_complete_date"));
            }
            note.setAttributes(attributes);
            try {
                // Tags and resources come from the account's own readable database, not from the
                // cursor's query.
                SQLiteDatabase db = account.getDatabase().getReadableDatabase();
                // The list is set before the query runs, so a note without tags gets an empty list
                // instead of null.
                note.setTagNames(new ArrayList<>());
                try (Cursor tags = db.rawQuery("SELECT name FROM tags_table JOIN note_tag ON tag_guid=guid WHERE note_guid=?",
                        new String[]{note.getGuid()})) {
                    while (tags.moveToNext()) {
                        note.addToTagNames(tags.getString(0));
                    }
                }
                note.setResources(resourcesOf(account, db, note.getGuid()));
            } catch (Exception e) {
                throw new IllegalStateException(e); // resourcesOf declares Exception; this method declares none
            }
        }
        return note;
    }

    /** A note row of the linked_notes table: the same columns as a note's. */
    public static ConflictInfo linkedNoteFromCursor(AbstractAccount account, Cursor cursor, boolean withAttributes) {
        return noteFromCursor(account, cursor, withAttributes);
    }

    /** A row of the remote_notebooks table. */
    public static FallbackPayload linkedNotebookFromCursor(Cursor cursor) {
        // Missing columns read as null or 0, as the column helpers below define; business_id is
        // cast to int.
        FallbackPayload linkedNotebook = new FallbackPayload();
        linkedNotebook.setGuid(string(cursor, "guid"));
        linkedNotebook.setUpdateSequenceNum((int) number(cursor, "usn"));
        linkedNotebook.setShareName(string(cursor, "share_name"));
        linkedNotebook.setUsername(string(cursor, "user_name"));
        linkedNotebook.setShardId(string(cursor, "shard_id"));
        linkedNotebook.setSharedNotebookGlobalId(string(cursor, "share_key"));
        linkedNotebook.setUri(string(cursor, "uri"));
        linkedNotebook.setNoteStoreUrl(string(cursor, "notestore_url"));
        linkedNotebook.setWebApiUrlPrefix(string(cursor, "web_prefix_url"));
        linkedNotebook.setStack(string(cursor, "stack"));
        linkedNotebook.setBusinessId((int) number(cursor, "business_id"));
        linkedNotebook.setNotebookGuid(string(cursor, "notebook_guid"));
        return linkedNotebook;
    }

    // Queries project different columns: a column the cursor lacks reads as null or 0.
    @Nullable
    private static String string(Cursor cursor, String column) {
        // getColumnIndex returns -1 for a column the projection lacks, and that case yields null
        // here and 0 in the two helpers below.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    private static double real(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getDouble(index);
    }

    /**
     * The note store URL serving notebook {@code item}: the account's business one for a business notebook,
     * else its own; a null {@code account} means the current account.
     */
    public static String getNotestoreUrl(tiers.SyncItem item, @Nullable AbstractAccount account) {
        // A null account means the current account manager account.
        AppAccountInfo info = (account != null ? account : ServiceLocator.accountManager().getAccount()).getAccountInfo();
        // A non-null business notebook field selects the business note store URL; otherwise the
        // account's own URL is used.
        return item.getBusinessNotebook() != null ? info.getBusinessNoteStoreUrl() : info.getNoteStoreUrl();
    }

    /** Help page on notes that did not sync. */
    public static String getSyncUrl() {
        return ServerUrls.getInstance().getWebEndpoint() + "/help/sync";
    }

    /**
     * Syncs one linked notebook over the account's session: signs in to the sharer's note store,
     * fetches the notebook the link points at and stores its guid in the link's remote_notebooks
     * row. With notify, listeners hear that the linked notebook was updated.
     */
    void syncWithConnection(Context context, AbstractAccount account, NoteStoreClient session,
                            FallbackPayload linkedNotebook, boolean notify) throws Exception {
        // The session must be a BaseSession, because of the cast. The link info names the notebook
        // the link points at.
        LinkInfo info = new LinkedNotebookClient(context, linkedNotebook, (BaseSession) session).getLinkInfo(linkedNotebook);
        ContentValues values = new ContentValues();
        values.put("notebook_guid", info.notebook.getGuid());
        // This only updates. A link with no remote_notebooks row under its guid matches zero rows,
        // and nothing is stored.
        account.getDatabase().getWritableDatabase().update("remote_notebooks", values, "guid=?",
                new String[]{linkedNotebook.getGuid()});
        // The event is posted after the row is written, so listeners that react to it read the new
        // notebook_guid.
        if (notify) {
            postEvent(new SyncEvent.LinkedNotebookUpdated(account, linkedNotebook.getGuid()), false);
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        SyncOptions options = SyncOptions.fromIntent(intent);
        // An explicit account syncs alone; otherwise every account the manager lists is synced in
        // this one job.
        List<AbstractAccount> accounts = options.account != null
                ? Collections.singletonList(options.account) : ServiceLocator.accountManager().getAccounts();
        synchronized (SYNC_LOCK) {
            // Accounts are marked running before any work starts, so isSyncRunning and
            // awaitSyncComplete see them for the whole job.
            runningAccounts.addAll(accounts);
        }
        // blockingSubscribe holds the job thread until every account's task observable has
        // finished.
        Observable.fromIterable(accounts)
                .flatMap(new SyncTaskFunction(this, options, intent))
                .blockingSubscribe();
    }

    /**
     * Runs the account's sync from outside the sync service, for a caller that holds the account's
     * note store session; flags other than 0 sync the account's messages too.
     */
    public static void performSync(NoteStoreClient session, Context context, AbstractAccount account, int flags) {
        // Any nonzero flags value turns on messages, for example 1 or -1.
        boolean messages = flags != 0;
        performSync(context, account, new SyncOptions(account, false, SyncMode.BY_APP_IMP, messages), messages);
    }

    /**
     * Syncs one account. Without a network the sync ends at once with a sync error.
     */
    static void performSync(Context service, AbstractAccount account, SyncOptions options, boolean messages) {
        // SyncStarted is posted before the network check, so an offline run still reports a start
        // followed by a SyncError.
        postEvent(new SyncEvent.SyncStarted(account), false);
        // A pending manual request overrides the options' mode once, and the flag is cleared so
        // the next run reports its own mode.
        SyncMode mode = manualSyncRequested ? SyncMode.MANUAL : options.mode;
        manualSyncRequested = false;
        // The foreground sync timer ("Personal": the account's own note store) takes this run's end and schedules the
        // next run: a run that fails backs off.
        SyncScheduler foregroundSync = ServiceLocator.foregroundSync();
        // The back-off is set before the outcome is known. Only a successful run reaches
        // setNextSyncDelay below, so a failed run keeps the back-off.
        foregroundSync.setBackOff(account, "Personal");
        // With no network, the run skips every server call but still schedules the next run before
        // returning.
        if (ScreenUtils.isNetworkUnreachable(service)) {
            LOGGER.info("performSync(): no network");
            postEvent(new SyncEvent.SyncError(account), false);
            foregroundSync.scheduleNextSync(account);
            return;
        }
        try {
            EvernoteSession session = EvernoteService.getSession(account);
            // Notes come first, then the user, then co-spaces. A failure in the note store or the
            // user fetch skips everything after it and ends in the catch.
            int usn = syncWithNoteStore(session, account);
            syncUser(session); // what the account's notes take on the service now (the Me tab's storage)
            updateUser(session, service, session.getUser(), account);
            try {
                syncCoSpaces(account);
            } catch (RuntimeException e) { // the co-space service is apart from the note store: its failure leaves the notes synced
                LOGGER.errorWithThrowable("performSync(): co-spaces not synced", e);
            }
            // The exchange brings no sync rate advice: the next run waits the interval the scheduler takes without one.
            foregroundSync.setNextSyncDelay(account, "Personal", new SyncStateInfo());
            // The USN reported is the one syncWithNoteStore returned and stored, with the current
            // wall-clock time.
            postEvent(new SyncEvent.SyncDone(account, usn, true, mode, System.currentTimeMillis(), false, false, -1), false);
        } catch (Exception e) {
            LOGGER.errorWithThrowable("performSync(): failed", e);
            postEvent(new SyncEvent.SyncError(account, e.getMessage()), false);
        }
        // Reached after success and after failure, so each run past the network check schedules
        // its successor.
        foregroundSync.scheduleNextSync(account);
    }

    /**
     * The current account's co-spaces, as the co-space list asks the sync for them: stores the space list that the
     * server holds (names, owners, times, state), then has each space's notebooks, notes and members synced.
     */
    static void syncCoSpaces(AbstractAccount account) {
        // This is a reference comparison, so only the object the account manager returns as
        // current gets co-spaces.
        if (account != ServiceLocator.accountManager().getAccount()) {
            return;
        }
        velvitra.VelviTraHelper spaces = new velvitra.VelviTraHelper();
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        // blockingFirst waits on the sync thread for the local space ids; the server uses them as
        // clientSpaceIds.
        for (String guid : spaces.getSpaceGuids().blockingFirst()) {
            ids.add(guid);
        }
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.add("clientSpaceIds", ids);
        // A blocking network call made with the account's auth token. Its exceptions propagate to
        // the RuntimeException catch in performSync.
        com.obnevio.retrofit.bean.velvitra.SpaceBean bean = app.network.ApiClient.getInstance().getVelviTraService()
                .velvitraGetSpace(account.getAuthToken(), body).blockingFirst();
        // A nonzero status stops the sync before anything is saved, so the stored space list stays
        // as it was.
        if (bean.getCommonResponse().getStatus() != 0) {
            LOGGER.info("syncCoSpaces(): space list status " + bean.getCommonResponse().getStatus());
            return;
        }
        // The server's space list is saved before the per-space sync starts, and an empty list
        // skips that sync.
        spaces.saveAll(com.obnevio.retrofit.bean.velvitra.SpaceBean.toVelviTraList(bean)).blockingFirst();
        if (!bean.getSpace().isEmpty()) {
            com.obnevio.velvitra.request.VelviTraSyncer.Companion.getInstance().syncSpaces(bean, 0, null,
                    new com.obnevio.velvitra.request.VelviTraSyncer.SyncOffsets(), null, new ArrayList<>());
        }
    }

    /** Entries one sync chunk brings at most. */
    private static final int SYNC_CHUNK_SIZE = 100;

    /**
     * The exchange with the account's note store: stores what changed there since the stored USN, then sends what
     * the app marked dirty (notebooks, tags, notes) and clears the marks. Returns the USN the account is synced to.
     */
    static int syncWithNoteStore(EvernoteSession session, AbstractAccount account) throws Exception {
        String token = session.getAuthenticationToken();
        // Downloads and uploads write straight to the writable database through the helpers below.
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        SyncConnection connection = session.getSyncConnection();
        // The finally block closes the sync connection on every exit, including an exception from
        // any server call.
        try {
            RemoteNoteStore store = connection.getClient();
            // The stored USN is the download's starting point. A new account with no stored USN
            // would be expected to start from its beginning.
            int usn = UsnStore.getUsn(account);
            SyncChunk chunk;
            // Example: the stored USN is 250 and updateCount is 430. One chunk ends at 350, and
            // 350 is saved; the next ends at 430, and the loop stops because 430 is not below 430.
            // Saving after each chunk lets a failed run resume from the last stored chunk.
            do {
                chunk = store.getSyncChunk(token, usn, SYNC_CHUNK_SIZE);
                storeChunk(account, db, store, token, chunk);
                // Math.max keeps the USN from moving backward if a chunk reports a lower high USN.
                usn = Math.max(usn, chunk.chunkHighUSN);
                UsnStore.setUsn(account, usn);
            } while (usn < chunk.updateCount);
            // The download's result is kept here, so the USN is written again only if an upload
            // moved it.
            int synced = usn;
            try (Cursor c = db.query("notebooks", new String[]{"guid", "name", "stack", "usn", "deleted"}, "dirty=1", null, null, null, null)) {
                while (c.moveToNext()) {
                    SyncItem notebook = new SyncItem();
                    notebook.setGuid(c.getString(0));
                    notebook.setName(c.getString(1));
                    notebook.setStack(c.getString(2));
                    // A notebook marked deleted is expunged on the server and then removed
                    // locally. An unsent notebook still goes to the server first.
                    if (c.getInt(4) != 0) {
                        usn = next(usn, store.expungeNotebook(token, notebook.getGuid()));
                        db.delete("notebooks", "guid=?", new String[]{notebook.getGuid()});
                    } else {
                        // A usn of 0 means the server never had the notebook, so it is created;
                        // otherwise it is updated. sent then records the USN the server returns.
                        usn = sent(db, "notebooks", notebook.getGuid(), usn, (c.getInt(3) == 0 ? store.createNotebook(token, notebook)
                                : store.updateNotebook(token, notebook)).getUpdateSequenceNum());
                    }
                }
            }
            // Dirty tags are only created or updated; this loop has no deletion path.
            try (Cursor c = db.query("tags_table", new String[]{"guid", "name", "parent_guid", "usn"}, "dirty=1", null, null, null, null)) {
                while (c.moveToNext()) {
                    Tag tag = new Tag(c.getString(0), c.getString(1), c.getString(2));
                    usn = sent(db, "tags_table", tag.getGuid(), usn, (c.getInt(3) == 0 ? store.createTag(token, tag)
                            : store.updateTag(token, tag)).getUpdateSequenceNum());
                }
            }
            // A null projection returns every column, so noteFromCursor finds each attribute
            // column it reads.
            try (Cursor c = db.query("notes", null, "dirty=1", null, null, null, null)) {
                while (c.moveToNext()) {
                    ConflictInfo note = noteFromCursor(account, c, true);
                    if (number(c, "is_active") < 0) { // removed from the trash (EmptyTrashTask): the service removes it too
                        // A note with usn 0 never reached the server, so only the local rows are
                        // dropped, with no expunge call.
                        if (note.getUpdateSequenceNum() != 0) {
                            usn = next(usn, store.expungeNote(token, note.getGuid()));
                        }
                        db.delete("notes", "guid=?", new String[]{note.getGuid()});
                        db.delete("note_tag", "note_guid=?", new String[]{note.getGuid()});
                        continue;
                    }
                    // The body sent is the note's content.enml file in its note directory.
                    note.setContent(BitmapFileUtil.readFile(new File(account.getLinkedProvider()
                            .getNotePath(note.getGuid(), false, false), "content.enml")).toString());
                    note.setTagGuids(new ArrayList<>());
                    try (Cursor tags = db.query("note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{note.getGuid()}, null, null, null)) {
                        while (tags.moveToNext()) {
                            note.addToTagGuids(tags.getString(0));
                        }
                    }
                    ConflictInfo result = note.getUpdateSequenceNum() == 0 ? store.createNote(token, note)
                            : store.updateNote(token, note);
                    // A created note can come back under a server-chosen guid. The notes, note_tag
                    // and resources rows and the note directory move to it before sent runs, so
                    // sent finds the row under the new guid.
                    if (result.getGuid() != null && !result.getGuid().equals(note.getGuid())) {
                        String[] local = new String[]{note.getGuid()};
                        ContentValues renamed = new ContentValues();
                        renamed.put("guid", result.getGuid());
                        db.update("notes", renamed, "guid=?", local);
                        ContentValues owned = new ContentValues();
                        owned.put("note_guid", result.getGuid());
                        db.update("note_tag", owned, "note_guid=?", local);
                        db.update("resources", owned, "note_guid=?", local);
                        new File(account.getLinkedProvider().getNotePath(note.getGuid(), false, false))
                                .renameTo(new File(account.getLinkedProvider().getNotePath(result.getGuid(), false, false)));
                        note.setGuid(result.getGuid());
                    }
                    usn = sent(db, "notes", note.getGuid(), usn, result.getUpdateSequenceNum());
                    // The note's resources went up with the note, so their dirty marks are cleared
                    // as well.
                    ContentValues sentResources = new ContentValues();
                    sentResources.put("dirty", 0);
                    db.update("resources", sentResources, "note_guid=?", new String[]{note.getGuid()});
                }
            }
            if (usn != synced) {
                UsnStore.setUsn(account, usn);
            }
            // Observers of notebooks, tags, notes and linked notebooks are notified once, after
            // the whole exchange.
            notifySyncedTables();
            return usn;
        } finally {
            connection.close();
        }
    }

    /**
     * Stores a sync chunk: its notebooks (the one marked default becomes the account's default notebook), tags, notes
     * (each note's content and resources fetched) and linked notebooks, less the expunged ones.
     */
    private static void storeChunk(AbstractAccount account, SQLiteDatabase db, RemoteNoteStore store, String token,
                                   SyncChunk chunk) throws Exception {
        // stored skips notebooks changed locally, so those keep their local values and upload
        // later in syncWithNoteStore.
        for (SyncItem notebook : chunk.notebooks) {
            ContentValues values = new ContentValues();
            values.put("name", notebook.getName());
            values.put("stack", notebook.getStack());
            stored(db, "notebooks", notebook.getGuid(), notebook.getUpdateSequenceNum(), values);
            // The notebook flagged as default becomes the account's default notebook guid.
            if (notebook.isDefaultNotebook()) {
                account.getAccountInfo().setDefaultNotebookGuid(notebook.getGuid(), false);
            }
        }
        for (Tag tag : chunk.tags) {
            ContentValues values = new ContentValues();
            values.put("name", tag.getName());
            values.put("parent_guid", tag.getParentGuid());
            stored(db, "tags_table", tag.getGuid(), tag.getUpdateSequenceNum(), values);
        }
        for (ConflictInfo changed : chunk.notes) {
            String guid = changed.getGuid();
            // -1 stands for no local row, so a server note with any USN of 0 or more is taken.
            int localUsn = -1;
            boolean dirty = false;
            try (Cursor c = db.query("notes", new String[]{"usn", "dirty"}, "guid=?", new String[]{guid}, null, null, null)) {
                if (c.moveToFirst()) {
                    localUsn = c.getInt(0);
                    dirty = c.getInt(1) != 0;
                }
            }
            // Example: a local usn of 620 and a chunk entry at 620 mean this device sent that
            // version, so it is not fetched again.
            if (localUsn >= changed.getUpdateSequenceNum()) {
                continue; // this device's own change, sent by an earlier sync
            }
            // In a conflict, the local row gets a fresh guid, records the server guid in
            // conflict_guid and gets usn 0, so the next upload creates it as a new note. Its tags
            // and directory move with it, which leaves the original guid free for the server
            // version.
            if (dirty) {
                // Changed here and on the service: the local version stays as a new note, a conflict copy of this one.
                String copy = Evernote.generateUuid();
                ContentValues values = new ContentValues();
                values.put("guid", copy);
                values.put("conflict_guid", guid);
                values.put("usn", 0);
                db.update("notes", values, "guid=?", new String[]{guid});
                ContentValues tagged = new ContentValues();
                tagged.put("note_guid", copy);
                db.update("note_tag", tagged, "note_guid=?", new String[]{guid});
                new File(account.getLinkedProvider().getNotePath(guid, false, false))
                        .renameTo(new File(account.getLinkedProvider().getNotePath(copy, false, false)));
            }
            // The full note is fetched, because only its guid and USN are taken from the chunk
            // entry.
            ConflictInfo note = store.getNote(token, guid, true, true, false, false);
            // Null content becomes an empty content.enml file, so the note always has a content
            // file after this step.
            BitmapFileUtil.writeFile(new File(account.getLinkedProvider().getNotePath(guid, false, true), "content.enml").getPath(),
                    note.getContent() == null ? new byte[0] : note.getContent().getBytes(StandardCharsets.UTF_8));
            ContentValues values = new ContentValues();
            values.put("notebook_guid", note.getNotebookGuid());
            values.put("title", note.getTitle());
            values.put("content_length", note.getContentLength());
            // A null hash is stored as an empty blob, which noteFromCursor reads back as a
            // zero-length hash.
            values.put("content_hash", note.getContentHash() == null ? new byte[0] : note.getContentHash());
            values.put("created", note.getCreated());
            values.put("updated", note.getUpdated());
            values.put("deleted", note.getDeleted());
            values.put("is_active", note.isActive() ? 1 : 0);
            values.put("cached", 1);
            NoteAttributes attributes = note.getAttributes() != null ? note.getAttributes() : new NoteAttributes();
            NoteInserter.putAttributes(values, attributes);
            // In a conflict, the original guid's row was renamed above, so stored matches no row
            // and inserts the server version.
            stored(db, "notes", guid, note.getUpdateSequenceNum(), values);
            // Tag links are replaced wholesale. CONFLICT_IGNORE skips a pair the table rejects as
            // a duplicate instead of failing the chunk.
            db.delete("note_tag", "note_guid=?", new String[]{guid});
            for (String tagGuid : note.getTagGuids() == null ? Collections.<String>emptyList() : note.getTagGuids()) {
                ContentValues row = new ContentValues();
                row.put("note_guid", guid);
                row.put("tag_guid", tagGuid);
                db.insertWithOnConflict("note_tag", null, row, SQLiteDatabase.CONFLICT_IGNORE);
            }
            for (Resource resource : note.getResources() == null ? Collections.<Resource>emptyList() : note.getResources()) {
                // Each resource is stored with the note's USN, not one of its own.
                storeResource(account, db, resource, note.getUpdateSequenceNum());
            }
        }
        // uploaded and sync_mode start at 0 for each link from the server, on insert and on update
        // alike.
        for (FallbackPayload link : chunk.linkedNotebooks) {
            ContentValues values = new ContentValues();
            values.put("share_name", link.getShareName());
            values.put("user_name", link.getUsername());
            values.put("shard_id", link.getShardId());
            values.put("share_key", link.getSharedNotebookGlobalId());
            values.put("uri", link.getUri());
            values.put("notestore_url", link.getNoteStoreUrl());
            values.put("web_prefix_url", link.getWebApiUrlPrefix());
            values.put("stack", link.getStack());
            values.put("business_id", link.getBusinessId());
            values.put("uploaded", 0);
            values.put("sync_mode", 0);
            stored(db, "remote_notebooks", link.getGuid(), link.getUpdateSequenceNum(), values);
        }
        // Expunges run after the upserts, so an item both changed and expunged in one chunk ends
        // up deleted.
        for (String guid : chunk.expungedLinkedNotebooks) {
            db.delete("remote_notebooks", "guid=?", new String[]{guid});
        }
        for (String guid : chunk.expungedNotebooks) {
            db.delete("notebooks", "guid=?", new String[]{guid});
        }
        for (String guid : chunk.expungedTags) {
            // Links from notes to an expunged tag are removed along with the tag itself.
            db.delete("tags_table", "guid=?", new String[]{guid});
            db.delete("note_tag", "tag_guid=?", new String[]{guid});
        }
        // An expunged note loses its notes row and its tag links.
        for (String guid : chunk.expungedNotes) {
            db.delete("notes", "guid=?", new String[]{guid});
            db.delete("note_tag", "note_guid=?", new String[]{guid});
        }
    }

    /**
     * A note's resources as its resources rows and files have them, each with its data (a file that is not here is
     * sent without its body).
     */
    private static List<Resource> resourcesOf(AbstractAccount account, SQLiteDatabase db, String noteGuid) throws Exception {
        List<Resource> resources = new ArrayList<>();
        try (Cursor c = db.query("resources", new String[]{"guid", "mime", "width", "height", "hash", "length", "resource_file",
                "filename", "attachment", "source_url"}, "note_guid=?", new String[]{noteGuid}, null, null, null)) {
            while (c.moveToNext()) {
                Resource resource = new Resource();
                resource.setGuid(c.getString(0));
                resource.setNoteGuid(noteGuid);
                resource.setMime(c.getString(1));
                // Width and height are cast to short, as the resource's fields take them.
                resource.setWidth((short) c.getInt(2));
                resource.setHeight((short) c.getInt(3));
                resource.setActive(true);
                ResourceData data = new ResourceData();
                data.setBodyHash(c.getBlob(4));
                data.setSize(c.getInt(5));
                // A file: URI in resource_file names the body directly. Otherwise the provider URI
                // is built from the user id and the resource guid, and the file helper resolves
                // either one for reading.
                android.net.Uri file = c.getString(6) == null ? null : android.net.Uri.parse(c.getString(6));
                File body = new File(account.getFileHelper().getPath("file".equals(file == null ? null : file.getScheme()) ? file
                        : ProviderContract.Resources.buildUri(account.getUserId(), false, resource.getGuid()), "r"));
                // With no file, the body stays unset and the stored length is kept. With a file,
                // the size becomes the byte count actually read.
                if (body.isFile()) {
                    try (InputStream in = new FileInputStream(body)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        data.setBody(out.toByteArray());
                    }
                    data.setSize(data.getBody().length);
                }
                resource.setData(data);
                ResourceAttributes attributes = new ResourceAttributes();
                attributes.setFileName(c.getString(7));
                attributes.setAttachment(c.getInt(8) != 0);
                attributes.setSourceURL(c.getString(9));
                resource.setAttributes(attributes);
                resources.add(resource);
            }
        }
        return resources;
    }

    /** Stores a downloaded resource: its body as the hash-named file of its note, its row in resources. */
    private static void storeResource(AbstractAccount account, SQLiteDatabase db, Resource resource, int usn) throws Exception {
        ResourceData data = resource.getData();
        // Without data or a body hash there is no file name and no hash column value, so nothing
        // is stored.
        if (data == null || data.getBodyHash() == null) {
            return;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : data.getBodyHash()) {
            // Each byte becomes two lowercase hex digits, so the negative byte -1 gives ff and the
            // bytes 0x0a, -1 give 0aff.
            hex.append(String.format("%02x", b));
        }
        // A resource sent without its body still gets its row, with cached set to 0.
        if (data.getBody() != null) {
            BitmapFileUtil.writeFile(new File(account.getLinkedProvider().getNotePath(resource.getNoteGuid(), false, true),
                    account.getLinkedProvider().getResourceFileName(hex.toString())).getPath(), data.getBody());
        }
        ResourceAttributes attributes = resource.getAttributes() != null ? resource.getAttributes() : new ResourceAttributes();
        ContentValues values = new ContentValues();
        values.put("note_guid", resource.getNoteGuid());
        values.put("mime", resource.getMime());
        values.put("width", resource.getWidth());
        values.put("height", resource.getHeight());
        values.put("hash", data.getBodyHash());
        values.put("length", data.getSize());
        values.put("filename", attributes.getFileName());
        values.put("attachment", attributes.isAttachment() ? 1 : 0);
        values.put("source_url", attributes.getSourceURL());
        values.put("cached", data.getBody() != null ? 1 : 0);
        values.put("has_recognition", 0);
        values.put("reco_cached", 0);
        stored(db, "resources", resource.getGuid(), usn, values);
    }

    /** Stores a row as the service has it (with its USN, not dirty) unless it was changed here, which goes up instead. */
    private static void stored(SQLiteDatabase db, String table, String guid, int usn, ContentValues values) {
        // Any row still marked dirty keeps its local values, which the next upload sends instead.
        try (Cursor c = db.query(table, new String[]{"dirty"}, "guid=?", new String[]{guid}, null, null, null)) {
            if (c.moveToFirst() && c.getInt(0) != 0) {
                return;
            }
        }
        values.put("usn", usn);
        values.put("dirty", 0);
        // The row is updated first and inserted when no row matched. The guid is added to the
        // values only for the insert, and the caller's values map now holds usn, dirty and
        // possibly guid.
        if (db.update(table, values, "guid=?", new String[]{guid}) == 0) {
            values.put("guid", guid);
            db.insert(table, null, values);
        }
    }

    /** Marks a sent row as synced at the USN the service gave it; returns the account's USN after it. */
    private static int sent(SQLiteDatabase db, String table, String guid, int accountUsn, int rowUsn) {
        ContentValues values = new ContentValues();
        values.put("usn", rowUsn);
        values.put("dirty", 0);
        // The row takes the server's USN and loses its dirty mark even when that USN does not
        // advance the account's USN.
        db.update(table, values, "guid=?", new String[]{guid});
        return next(accountUsn, rowUsn);
    }

    /** The account's USN after a change of its own at changeUsn: that USN when no other change came between. */
    private static int next(int accountUsn, int changeUsn) {
        // Example: the account is at 500. A change returned at 501 moves it to 501, while one
        // returned at 505 leaves it at 500, so the next download fetches 501 to 505 and picks up
        // the other changes made in between.
        return changeUsn == accountUsn + 1 ? changeUsn : accountUsn;
    }

    private static void notifySyncedTables() {
        // Each synced table's content URI is notified with no observer excluded, so every listener
        // reloads.
        ContentResolver resolver = Evernote.getAppContext().getContentResolver();
        resolver.notifyChange(ProviderContract.Notebooks.CONTENT_URI, null);
        resolver.notifyChange(ProviderContract.Tags.CONTENT_URI, null);
        resolver.notifyChange(ProviderContract.Notes.CONTENT_URI, null);
        resolver.notifyChange(ProviderContract.LinkedNotebooks.CONTENT_URI, null);
    }
}
