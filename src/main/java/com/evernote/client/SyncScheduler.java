/*
 * Schedules repeating foreground syncs, keeping one SyncBackoffTimer per user id. Sync results
 * feed setBackOff and setNextSyncDelay. scheduleNextSync asks the timer for the earliest due time
 * and posts a ScheduledSyncTask for that delay. When that task runs, it calls
 * scheduleForegroundSync, which requests a foreground sync from SyncService and, if the request is
 * refused, reposts itself after foregroundIntervalMillis. Every public method is synchronized, and
 * scheduling and readiness checks do nothing while the app is not visible.
 */
package com.evernote.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.util.CommonUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TaskRunner;

import java.util.HashMap;
import java.util.Map;

import logging.TaggedLogger;
import random.RandomProvider;
import syncapi.SyncRateConfig;
import syncapi.SyncStateInfo;

public class SyncScheduler {

    static final TaggedLogger logger = TaggedLogger.forName(SyncScheduler.class.getSimpleName());

    /**
     * These become each timer's default delay (3 s) and maximum backoff delay (30 min).
     */
    public static final long MIN_SYNC_DELAY_MILLIS = 3000;
    public static final long MAX_SYNC_DELAY_MILLIS = 1800000;

    private final Context context;
    private final TaskRunner syncService;
    private final CommonUtils syncStateProvider;
    private final RandomProvider randomDelayFactory;
    private final long foregroundIntervalMillis;
    private final long backgroundIntervalMillis;
    private final double jitter;

    /**
     * One timer per user id, created lazily by getOrCreateBackoff and kept until it is removed.
     */
    private final Map<Integer, SyncBackoffTimer> backoffs = new HashMap<>();
    private final boolean debugLogging;

    public SyncScheduler(TaskRunner syncService, Context context, CommonUtils syncStateProvider, RandomProvider randomDelayFactory) {
        // The debug flag is read once, so changing it later does not affect an existing scheduler.
        this.debugLogging = ServiceLocator.features().isDebugLoggingEnabled();
        this.context = context.getApplicationContext();
        this.syncService = syncService;
        this.syncStateProvider = syncStateProvider;
        this.randomDelayFactory = randomDelayFactory;
        this.foregroundIntervalMillis = MIN_SYNC_DELAY_MILLIS;
        this.backgroundIntervalMillis = MAX_SYNC_DELAY_MILLIS;
        // A single jitter value in [0, 1) is drawn per scheduler and shared by every account's
        // timer.
        this.jitter = Math.random();
    }

    @NonNull
    private synchronized SyncBackoffTimer getOrCreateBackoff(@NonNull AbstractAccount account) {
        if (backoffs.containsKey(account.getUserId())) {
            return backoffs.get(account.getUserId());
        }
        SyncBackoffTimer b = new SyncBackoffTimer(syncStateProvider, randomDelayFactory,
                foregroundIntervalMillis, backgroundIntervalMillis,
                jitter);
        backoffs.put(account.getUserId(), b);
        return b;
    }

    public synchronized void removeAccount(@NonNull AppAccountInfo info) {
        backoffs.remove(info.accountType);
    }

    public synchronized boolean isTimeToSync(@NonNull AbstractAccount account, String param) {
        // When the app is hidden this returns false without creating or consulting a timer.
        if (!ServiceLocator.visibility().isAppVisible()) {
            if (debugLogging) logger.infoWithThrowable("isTimeToSync - app not visible", null);
            return false; // do nothing if app is not in foreground
        }
        boolean ready = getOrCreateBackoff(account).isTimeToSync(param);
        if (debugLogging)
            logger.debugWithThrowable("isTimeToSync: " + param + " : " + ready, null);
        return ready;
    }

    public synchronized void scheduleNextSync(@NonNull AbstractAccount account) {
        // The tag manager toggle is checked first, so when it is off nothing is logged about
        // visibility and no task is posted.
        if (!com.evernote.client.gtm.TagManagerSettings.Toggle.DYNAMIC_FOREGROUND_SYNC.isEnabled()) {
            logger.infoWithThrowable("scheduleNextSync - disabled by tag manager", null);
            return;
        }

        if (!ServiceLocator.visibility().isAppVisible()) {
            logger.infoWithThrowable("scheduleNextSync - app not visible", null);
            return; // do nothing if app is not in foreground
        }

        try {
            // This throws IllegalStateException if this account's timer has never staged a delay.
            // The catch below logs the failure and posts nothing.
            long uploadKillTime = getOrCreateBackoff(account).calculateNextSyncTime();
            // Converts the absolute due time into a delay from now, clamped at 0. For example, a
            // due time 5000 ms in the past schedules the task immediately.
            long nextSync = Math.max(uploadKillTime - System.currentTimeMillis(), 0);
            logger.debugWithThrowable("scheduleNextSync nextSync: " + nextSync, null);
            syncService.schedule(
                    new ScheduledSyncTask(this, 1, account), nextSync, true);
        } catch (IllegalStateException ex) {
            logger.errorWithThrowable("Failed to schedule next sync", ex);
        }
    }

    public synchronized void resetBackOffs(@NonNull AbstractAccount account) {
        getOrCreateBackoff(account).resetBackOffs();
    }

    public synchronized void setBackOff(@NonNull AbstractAccount account, String identifier) {
        getOrCreateBackoff(account).setBackOff(identifier);
    }

    public synchronized void setNextSyncDelay(@NonNull AbstractAccount account, String identifier, SyncStateInfo syncStateConfig) {
        SyncRateConfig clientSyncRateConfig = syncStateConfig.getClientSyncRateConfig();
        // Falls back to 70000 ms when the server state carries no client sync rate config.
        long syncStateIntervalMillis = clientSyncRateConfig == null ? 70000L : clientSyncRateConfig.getSyncStateIntervalMillis();
        long nextSyncMinimumDelayMs = 0;
        // Switching on a null String throws NullPointerException, so the identifier must be
        // non-null here.
        switch (identifier) {
            case "Personal":
                nextSyncMinimumDelayMs = com.evernote.Pref.ABTestSettings.personalSyncDelay.value();
                break;
            case "Business":
                nextSyncMinimumDelayMs = com.evernote.Pref.ABTestSettings.businessSyncDelay.value();
                break;
            default:
                nextSyncMinimumDelayMs = com.evernote.Pref.ABTestSettings.defaultSyncDelay.value();
                break;
        }
        // A positive A/B test delay wins over the server interval. For example, a test value of 0
        // and a server interval of 70000 give 70000, which the timer may further scale by jitter
        // on first use.
        long syncDelay = nextSyncMinimumDelayMs > 0 ? nextSyncMinimumDelayMs : syncStateIntervalMillis;
        getOrCreateBackoff(account).setNextSyncDelay(identifier, syncDelay);
    }

    public synchronized void scheduleForegroundSync(AbstractAccount account) {
        // An invalid account ends the chain: no sync is requested and no task is reposted.
        if (!account.isValid()) {
            return;
        }
        // If requestSync returns false, the same task is posted again after 3000 ms, so the
        // request keeps retrying while the account stays valid and the app stays visible.
        if (!SyncService.requestSync(context, new SyncService.SyncOptions(account, false, SyncService.SyncMode.FOREGROUND, false), "Foreground Sync based on server provided interval" + SyncScheduler.class.getName())) {
            syncService.schedule(new ScheduledSyncTask(this, 1, account), foregroundIntervalMillis, true);
        }
    }
}
