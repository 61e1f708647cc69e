/*
 * Logs a debug message when an app-index update succeeds, naming the identifier and URL captured
 * at construction.
 */
package com.evernote.util;

import logging.TaggedLogger;
import com.google.android.gms.tasks.OnSuccessListener;
import text2.LayoutUtils;

class AppIndexSuccessListener implements OnSuccessListener<Void> {
    final String identifier;
    final String url;

    AppIndexSuccessListener(AppIndexer.Updater updater, final String identifier, final String url) {
        this.identifier = identifier;
        this.url = url;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // Nothing is built or logged unless AppIndexer reports logging enabled, so successful
        // updates cost little when logging is off.
        if (AppIndexer.isLoggingEnabled()) {
            TaggedLogger log = AppIndexer.logger;
            androidx.appcompat.view.menu.a_2.logDebug(LayoutUtils.newBuilder("update(): APPINDEX: Successfully indexed: ")
                    .append(this.identifier).append(", url: "), this.url, log, null);
        }

    }
}
