package com.evernote.engine.gnome;

import android.app.Activity;

import logging.TaggedLogger;

/**
 * The in-app (gnome) message engine's run state: started with the home screen, paused
 * (setActive(false)) while a payment screen is in front, switched off and on (setEnabled), and
 * shut down.
 */
public final class SyncEngine {

    private static final TaggedLogger LOG = TaggedLogger.forClass(SyncEngine.class);
    private static final SyncEngine INSTANCE = new SyncEngine();

    private boolean started;
    private boolean active = true;
    private boolean enabled = true;

    private SyncEngine() {
    }

    public static SyncEngine getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        LOG.debugWithThrowable("start - started from " + activity.getClass().getSimpleName(), null);
    }

    public synchronized void shutdown() {
        started = false;
    }

    /** false while a screen that must not be interrupted (payment) is in front. */
    public synchronized void setActive(boolean active) {
        this.active = active;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
