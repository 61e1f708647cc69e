package com.evernote.client;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.ServiceLocator;

import java.io.FileNotFoundException;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.TaggedLogger;

/**
 * Moves the app's data from external storage into the app's internal files directory. The status
 * is kept in the package preferences; banners and the migration dialog follow it through the
 * listeners.
 */
public class StorageMigrationJob extends Job {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(StorageMigrationJob.class);

    public static final String TAG = "StorageMigrationJob";
    private static final String PREF_STATUS = "STORAGE_MIGRATION_STATUS";
    private static final String TRACKING_CATEGORY = "storage_migration";
    /** The migration version a running migration carries; 0 while none runs. */
    private static final int MIGRATION_VERSION = 12;
    /** postpone() keeps the job from running for this long. */
    private static final long POSTPONE_MILLIS = 10 * 60 * 1000L;

    public static volatile int migrationVersion;

    private static volatile long postponedUntil;
    private static volatile int testScenario;

    public enum MigrationStatus {
        MIGRATION_STATUS_DISABLED,
        MIGRATION_STATUS_REJECTED_RECHECKING,
        MIGRATION_STATUS_REJECTED,
        MIGRATION_STATUS_REJECTED_NOTIFY,
        MIGRATION_STATUS_REJECTED_DIRTY,
        MIGRATION_STATUS_REJECTED_DIRTY_NOTIFY,
        MIGRATION_STATUS_UNREJECTED_NOTIFY,
        MIGRATION_STATUS_MANUAL_READY,
        MIGRATION_STATUS_MANUAL_SUCCESS,
        MIGRATION_STATUS_RESYNC_IN_PROGRESS,
        MIGRATION_STATUS_RESYNC_IN_PROGRESS_NOTIFY,
        MIGRATION_STATUS_DONE
    }

    public interface StatusListener {
        void onStatusChanged(MigrationStatus oldVal, MigrationStatus newVal);
    }

    public interface MigrationListener {
        void onMigrationStatusChanged(MigrationStatus oldStatus, MigrationStatus newStatus);
    }

    private static final CopyOnWriteArrayList<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<MigrationListener> migrationListeners = new CopyOnWriteArrayList<>();

    private static SharedPreferences prefs() {
        return PreferenceHelper.getPackagePreferences(Evernote.getAppContext());
    }

    /** Null until a migration was first looked at. */
    @Nullable
    public static synchronized MigrationStatus getStatus() {
        String name = prefs().getString(PREF_STATUS, null);
        return name == null ? null : MigrationStatus.valueOf(name);
    }

    /**
     * Sets the status to update only while it is still expect; returns whether it did.
     */
    public static boolean compareAndSetStatus(@Nullable MigrationStatus expect, @NonNull MigrationStatus update) {
        synchronized (StorageMigrationJob.class) {
            if (getStatus() != expect) {
                return false;
            }
            prefs().edit().putString(PREF_STATUS, update.name()).apply();
        }
        LOG.info("status " + expect + " -> " + update);
        for (StatusListener listener : statusListeners) {
            listener.onStatusChanged(expect, update);
        }
        for (MigrationListener listener : migrationListeners) {
            listener.onMigrationStatusChanged(expect, update);
        }
        return true;
    }

    private static void setStatus(@NonNull MigrationStatus update) {
        MigrationStatus current;
        do {
            current = getStatus();
        } while (!compareAndSetStatus(current, update));
    }

    public static void addStatusListener(StatusListener listener) {
        statusListeners.addIfAbsent(listener);
    }

    public static void removeStatusListener(StatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void addMigrationListener(MigrationListener listener) {
        migrationListeners.addIfAbsent(listener);
    }

    public static void removeMigrationListener(MigrationListener listener) {
        migrationListeners.remove(listener);
    }

    /** Runs the job now, unless it is postponed: then once the postponement ends. */
    public static void schedule() {
        long delay = Math.max(0, postponedUntil - System.currentTimeMillis());
        new JobRequest.Builder(TAG).setExecutionWindow(delay, delay + 1).build().schedule();
    }

    /** Called after the data path changed: the data may now have to move. */
    public static void scheduleMigration(AppAccountInfo accountInfo) {
        schedule();
    }

    /** Runs the job unless the migration is over. */
    public static void checkMigration() {
        MigrationStatus status = getStatus();
        if (status != MigrationStatus.MIGRATION_STATUS_DONE && status != MigrationStatus.MIGRATION_STATUS_DISABLED) {
            schedule();
        }
    }

    /** Keeps the migration from running while the user captures (files are being written). */
    public static void postpone() {
        postponedUntil = System.currentTimeMillis() + POSTPONE_MILLIS;
    }

    /** The user asks to check again whether the data can move now. */
    public static void checkAgain(AbstractAccount account, boolean userInitiated) {
        setStatus(MigrationStatus.MIGRATION_STATUS_REJECTED_RECHECKING);
        if (userInitiated) {
            postponedUntil = 0;
        }
        schedule();
    }

    /** Uploads the unsynced notes that keep the data from moving. */
    public static void syncNow() {
        SyncService.requestSync(new SyncService.SyncOptions(false, SyncService.SyncMode.MANUAL), "StorageMigrationJob.syncNow");
    }

    /** Downloads the notes again after the move left them behind. */
    public static void resyncNotes() {
        SyncService.requestSync(new SyncService.SyncOptions(true, SyncService.SyncMode.BY_APP_IMP), "StorageMigrationJob.resyncNotes");
    }

    /** Help page on moving the data. */
    public static String getLearnMoreUrl() {
        return ServerUrls.getInstance().getWebEndpoint() + "/help/storage";
    }

    public static Uri getLearnMoreUri() {
        return Uri.parse(getLearnMoreUrl());
    }

    public static void trackDialogEvent(String action) {
        Tracker.trackEvent(TRACKING_CATEGORY, action, null);
    }

    public static void logBannerEvent(String action) {
        Tracker.trackEvent(TRACKING_CATEGORY, action, null);
    }

    /** A test setting: the scenario the next migration acts out. */
    public static void setTestScenario(int scenario) {
        testScenario = scenario;
        LOG.info("test scenario " + scenario);
    }

    /**
     * Data already in the internal files directory needs no move. Otherwise the data is ready to
     * move; the move itself is the data path change the user makes.
     */
    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        if (System.currentTimeMillis() < postponedUntil) {
            schedule();
            return Result.SUCCESS;
        }
        migrationVersion = MIGRATION_VERSION;
        try {
            String dataPath = ServiceLocator.file().getEvernoteDataPath();
            String filesDir = ServiceLocator.file().getFilesDirPath();
            MigrationStatus status = getStatus();
            if (dataPath.startsWith(filesDir)) {
                setStatus(status == MigrationStatus.MIGRATION_STATUS_MANUAL_READY
                        ? MigrationStatus.MIGRATION_STATUS_MANUAL_SUCCESS : MigrationStatus.MIGRATION_STATUS_DONE);
            } else if (status != MigrationStatus.MIGRATION_STATUS_MANUAL_READY) {
                setStatus(MigrationStatus.MIGRATION_STATUS_MANUAL_READY);
            }
            return Result.SUCCESS;
        } catch (FileNotFoundException e) {
            LOG.errorWithThrowable("onRunJob: no data path", e);
            return Result.RESCHEDULE;
        } finally {
            migrationVersion = 0;
        }
    }
}
