package com.evernote.help;

import android.content.Context;

import com.evernote.client.tracker.Tracker;

/** Records help and feature-discovery events: in the help preferences and to the tracker. */
public final class HelpTracker {

    private HelpTracker() {
    }

    public static void logEvent(Context context, String event) {
        HelpPrefs.markShown(context, event);
        Tracker.trackEvent("help", event, null, null);
    }
}
