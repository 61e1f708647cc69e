package com.evernote.asynctask;

import android.os.AsyncTask;

/**
 * A background task whose outcome goes to a {@link ProgressCallback}: the result when it ran to
 * the end, or nothing with closedPrematurely set when it was cancelled.
 */
public abstract class ProgressAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    public interface ProgressCallback {
        void onAsyncResult(Object result, boolean closedPrematurely);
    }

    protected final ProgressCallback callback;

    protected ProgressAsyncTask(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onAsyncResult(result, false);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onAsyncResult(null, true);
        }
    }
}
