package com.evernote.asynctask;

import android.os.AsyncTask;

/**
 * Runs an {@link AsyncTaskCallback}'s background work on the shared pool and hands the outcome
 * to the callback.
 */
public class GenericAsyncTask<Params> extends AsyncTask<Params, Void, Object> {

    private final AsyncTaskCallback callback;
    private Exception exception;

    public GenericAsyncTask(AsyncTaskCallback callback) {
        this.callback = callback;
    }

    /** Runs the callback's work in a fresh task on the shared pool (an AsyncTask runs only once). */
    @SafeVarargs
    public final void start(Params... params) {
        new GenericAsyncTask<Params>(callback).executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected Object doInBackground(Params... params) {
        try {
            return callback.doInBackground();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        callback.onResult(exception, result);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
