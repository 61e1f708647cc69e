/*
 * Computes, for each sync identifier, when the next sync is due, using a randomized growing
 * backoff capped at maxDelayMillis. setBackOff or setNextSyncDelay stages a pending delay in
 * backOffDelays, and setNextSyncDelay only accepts an identifier that setBackOff has already
 * staged. calculateNextSyncTime then turns the pending delays into absolute times, returns the
 * earliest one and promotes the pending delays to nextSyncDelays, and setBackOff grows the delay
 * from there. isTimeToSync compares the absolute times with the clock. Every public method is
 * synchronized on the instance, so the four maps change together.
 */
package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import logging.TaggedLogger;
import random.RandomProvider;

/**
 * Per-identifier sync timer. Pending delays sit in backOffDelays until calculateNextSyncTime
 * turns them into absolute times and moves them into nextSyncDelays.
 */
public class SyncBackoffTimer {

    static final TaggedLogger logger = TaggedLogger.forName(SyncBackoffTimer.class.getSimpleName());

    /**
     * Base delay for an identifier that has no promoted delay yet; SyncScheduler passes 3000 ms.
     */
    public long defaultDelayMillis;
    /**
     * Ceiling for backoff growth; SyncScheduler passes 1800000 ms (30 minutes).
     */
    public long maxDelayMillis;

    /**
     * Pending relative delays, staged by setBackOff and setNextSyncDelay and emptied by
     * calculateNextSyncTime.
     */
    private final Map<String, Long> backOffDelays = new HashMap<>();
    /**
     * Relative delays promoted by calculateNextSyncTime; setBackOff grows from these, and
     * resetBackOffs iterates them.
     */
    private final Map<String, Long> nextSyncDelays = new HashMap<>();
    /**
     * Absolute due times in epoch milliseconds; entries are overwritten but never removed.
     */
    private final Map<String, Long> nextSyncTimes = new HashMap<>();
    /**
     * Backoff steps per identifier: zero or missing means the next setBackOff keeps the delay
     * unchanged.
     */
    private final Map<String, Integer> backOffCounts = new HashMap<>();

    private final CommonUtils connectivityInfo;
    private final RandomProvider randomDelayFactory;
    /**
     * Multiplier applied to the first delay set through setNextSyncDelay for an identifier;
     * SyncScheduler supplies a value in [0, 1).
     */
    private final double jitter;

    public SyncBackoffTimer(CommonUtils connectivityInfo, RandomProvider randomDelayFactory,
                            long foregroundDelay, long backgroundDelay, double jitter) {

        this.connectivityInfo = connectivityInfo;
        this.randomDelayFactory = randomDelayFactory;
        this.defaultDelayMillis = foregroundDelay;
        this.maxDelayMillis = backgroundDelay;
        this.jitter = jitter;
    }

    /**
     * Finds the earliest next sync time across all identifiers.
     *
     * @return time in milliseconds
     */
    public synchronized long calculateNextSyncTime() throws IllegalStateException {
        // The clock is read once, so every pending delay in this call is measured from the same
        // instant.
        long currentSyncTime = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : backOffDelays.entrySet()) {
            nextSyncTimes.put(entry.getKey(), entry.getValue() + currentSyncTime);
        }

        // Once any call has filled nextSyncTimes this check can never fail again, because entries
        // are never removed.
        if (nextSyncTimes.isEmpty()) {
            throw new IllegalStateException(
                "Must call at least one setBackOffDelay or setNextSyncDelay prior to calculateNextSyncTime");
        }

        long earliest = Long.MAX_VALUE;
        String sEarliest = "null";

        StringBuilder dbg = new StringBuilder().append("calculateNextSyncTime() --> ");
        for (Map.Entry<String, Long> entry : nextSyncTimes.entrySet()) {
            // The delta is for the log message only; the selection below compares absolute times.
            long delta = entry.getValue() - System.currentTimeMillis();
            dbg.append(entry.getKey()).append(":").append(delta).append(", ");
            if (entry.getValue() < earliest) {
                earliest = entry.getValue();
                sEarliest = entry.getKey();
            }
        }
        dbg.append(" smallest = ").append(sEarliest).append(":").append(earliest);

        logger.debugWithThrowable(dbg.toString(), null);

        // Promoting the pending delays here is what lets the next setBackOff grow from the delay
        // just used.
        nextSyncDelays.putAll(backOffDelays);
        backOffDelays.clear();

        return earliest == Long.MAX_VALUE ? 0 : earliest;
    }

    public synchronized boolean isTimeToSync(@Nullable String identifier) {
        if (identifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        }
        // An identifier that was never scheduled counts as ready, as does one whose due time is
        // now or already past.
        return !nextSyncTimes.containsKey(identifier)
                || nextSyncTimes.get(identifier) <= System.currentTimeMillis();
    }

    public synchronized void resetBackOffs() {
        // Only identifiers that have been promoted at least once are touched; each one gets a new
        // pending delay from setBackOff, grown if its count is nonzero.
        for (String identifier : nextSyncDelays.keySet()) {
            setBackOff(identifier);
        }
    }

    public synchronized void setBackOff(String identifier) {
        long delay;
        Integer backOffCount = backOffCounts.get(identifier);
        // The base is the last promoted delay, or defaultDelayMillis if this identifier was never
        // promoted.
        if (nextSyncDelays.containsKey(identifier)) {
            delay = nextSyncDelays.get(identifier);
        } else {
            delay = defaultDelayMillis;
        }
        // Worked example: a base of 3000 ms with count 1 becomes 4800 to 7200 ms. Growth stops
        // once the delay reaches maxDelayMillis, and the result is clamped to that maximum.
        if (backOffCount != null && backOffCount != 0) {
            // grow the delay by a random factor between 1.6 and 2.4
            if (delay < maxDelayMillis) {
                long oldDelay = delay;
                delay = (long) ((Math.random() * 0.8 + 0.6) * oldDelay + oldDelay);
                if (delay > maxDelayMillis) {
                    delay = maxDelayMillis;
                }
            }
            backOffDelays.put(identifier, delay);
            backOffCounts.put(identifier, backOffCount + 1);
        } else {
            // First call, or first call after setNextSyncDelay reset the count: the base delay is
            // staged unchanged and counting starts at 1.
            backOffDelays.put(identifier, delay);
            backOffCounts.put(identifier, 1);
        }
    }

    public synchronized void setNextSyncDelay(@Nullable String identifier, long millis) {
        // Precondition: setBackOff must already have staged a pending delay for this identifier. A
        // null identifier fails here as well unless null was staged.
        if (backOffDelays.get(identifier) == null) {
            throw new IllegalStateException(
                "Must call setBackOffDelay before setNextSyncDelay");
        }
        // Resetting the count means the next setBackOff reuses the promoted delay without growing
        // it.
        backOffCounts.put(identifier, 0);
        if (millis < 0) {
            millis = 0;
        }

        // On the first call for an identifier, the delay is scaled by jitter. For example, with a
        // jitter of 0.25 a delay of 70000 ms becomes 17500 ms. Repeated calls before
        // calculateNextSyncTime promotes anything each get this scaling again.
        if (!nextSyncDelays.containsKey(identifier)) {
            logger.debugWithThrowable("setNextSyncDelay: first time setting sync delay for " + identifier
                    + ", choosing a random delay between 0 and " + millis, null);
            millis = (long) (jitter * millis);
        }

        logger.debugWithThrowable("setNextSyncDelay: " + identifier + " : " + millis, null);

        backOffDelays.put(identifier, millis);
    }
}
