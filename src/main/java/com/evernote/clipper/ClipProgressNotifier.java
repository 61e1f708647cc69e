/*
 * Shows a short toast when a clip starts and logs the clip's details at debug level. A Builder
 * collects the page url and the target note, then show() takes the page title, writes one debug
 * line and puts up the toast. The setters are optional, and a field that was never set appears in
 * the log as null.
 */
package com.evernote.clipper;

import android.app.Activity;
import android.widget.Toast;

import com.evernote.client.AbstractAccount;
import com.obnevio.eldaren.R;

import logging.TaggedLogger;

/** Tells the user that a clip into a note has started. */
public final class ClipProgressNotifier {

    private static final TaggedLogger LOG = TaggedLogger.forClass(ClipProgressNotifier.class);

    private ClipProgressNotifier() {
    }

    public static class Builder {
        private final Activity activity;
        private final AbstractAccount account;
        private String url;
        private String noteGuid;
        private boolean linked;
        private String source;

        /**
         * The activity supplies the toast's context and its string; the account is read only for
         * the log line.
         */
        public Builder(Activity activity, AbstractAccount account) {
            this.activity = activity;
            this.account = account;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Each setter returns the builder, so calls chain before show().
         */
        public Builder setNote(String noteGuid, boolean linked, String source) {
            this.noteGuid = noteGuid;
            this.linked = linked;
            this.source = source;
            return this;
        }

        /** Shows the progress message for the clip of the page titled title. */
        public void show(String title) {
            // A null account logs as null, not as a user id.
            LOG.debug("clip started: url=" + url + " note=" + noteGuid + " linked=" + linked + " source=" + source
                    + " account=" + (account == null ? null : account.getUserId()));
            // The toast takes the application context, not the activity. A null title is shown as
            // an empty string.
            Toast.makeText(activity.getApplicationContext(),
                    activity.getString(R.string.clip_progress_started, title == null ? "" : title), Toast.LENGTH_SHORT).show();
        }
    }
}
