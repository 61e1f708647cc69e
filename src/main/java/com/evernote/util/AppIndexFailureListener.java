/*
 * Logs a failed app-index update as an error, naming the identifier and URL captured at
 * construction and attaching the exception.
 */
package com.evernote.util;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import text2.LayoutUtils;

class AppIndexFailureListener implements OnFailureListener {
    final String identifier;
    final String url;

    AppIndexFailureListener(AppIndexer.Updater updater, final String identifier, final String url) {
        this.identifier = identifier;
        this.url = url;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // The identifier and URL are joined into one message, and the exception is passed with it
        // so its stack trace is logged as well.
        AppIndexer.logger.errorWithThrowable(LayoutUtils.newBuilder("update(): APPINDEX: Error when indexing: ")
                .append(this.identifier).append(", url: ").append(this.url).toString(), e);
    }
}
