package com.evernote.asynctask;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evernote.client.AbstractAccount;
import com.google.android.material.snackbar.Snackbar;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

import logging.TaggedLogger;

/**
 * Runs one action (delete, move, duplicate...) on each of several notes in the background and
 * reports how many of the attempts succeeded. The result can show itself as a snackbar.
 */
public abstract class MultiNoteAsyncTask extends ProgressAsyncTask<Void, MultiNoteAsyncTask.Result> {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(MultiNoteAsyncTask.class);

    public enum Action {
        DELETE,
        RESTORE,
        DUPLICATE,
        EXPUNGE,
        COPY_NOTE_LINKS,
        CREATE_SHORTCUTS,
        REMOVE_SHORTCUTS,
        MOVE,
        UNDO_MOVE,
        CREATE_HOME_SHORTCUTS
    }

    /** Something that can show itself as a snackbar over a view. */
    public interface SnackbarFactory {
        Snackbar showSnackbar(Activity activity, View view);
    }

    /** What a multi-note task did: its action and how many notes it tried and managed. */
    public static class Result implements SnackbarFactory {
        private final Action action;
        private final int attempts;
        private final int successes;
        private final String message;

        public Result(Action action, int attempts, int successes, String message) {
            this.action = action;
            this.attempts = attempts;
            this.successes = successes;
            this.message = message;
        }

        public Action action() {
            return action;
        }

        public int attemptCount() {
            return attempts;
        }

        public int successCount() {
            return successes;
        }

        /** Shows the message, if any, over view; null when there is nothing to show. */
        @Override
        public Snackbar showSnackbar(Activity activity, View view) {
            if (activity == null || view == null || message == null) {
                return null;
            }
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.show();
            return snackbar;
        }
    }

    protected final Context context;
    protected final AbstractAccount account;
    protected final List<String> guids;
    protected final Action action;

    protected MultiNoteAsyncTask(ProgressCallback callback, Context context, AbstractAccount account,
                                 List<String> guids, Action action) {
        super(callback);
        this.context = context;
        this.account = account;
        this.guids = guids == null ? new ArrayList<>() : new ArrayList<>(guids);
        this.action = action;
    }

    /** Does the action on one note; true when it succeeded. */
    protected abstract boolean processNote(String guid) throws Exception;

    /** The text the result shows; by default how many of the notes were done. */
    protected String getResultMessage(int attempts, int successes) {
        return context == null ? null : context.getString(R.string.multi_note_task_result, successes, attempts);
    }

    @Override
    protected Result doInBackground(Void... voids) {
        int successes = 0;
        for (String guid : guids) {
            if (isCancelled()) {
                break;
            }
            try {
                if (processNote(guid)) {
                    successes++;
                }
            } catch (Exception e) {
                LOG.error(action + " failed for a note: " + e);
            }
        }
        return new Result(action, guids.size(), successes, getResultMessage(guids.size(), successes));
    }

    /** Starts the task on the shared pool, so several can run at once. */
    public void executeMultiNoteTask() {
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }
}
