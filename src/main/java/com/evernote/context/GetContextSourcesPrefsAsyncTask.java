/*
 * Loads an account's context source preferences off the main thread and hands the list, or an
 * error, to a weakly held callback. doInBackground reads through the shared
 * ContextSourcesPrefsReader instance. onPostExecute then runs on the main thread and drops the
 * result if the task was cancelled or the callback is gone; a null list counts as an error.
 */
package com.evernote.context;

import android.os.AsyncTask;

import com.evernote.client.AbstractAccount;

import java.lang.ref.WeakReference;
import java.util.List;

import logging.TaggedLogger;
import userstore.RelatedContentSourcePreference;

public class GetContextSourcesPrefsAsyncTask extends AsyncTask<Void, Void, List<RelatedContentSourcePreference>> {
    protected static final TaggedLogger LOGGER = TaggedLogger.forName("GetContextSourcesPrefsAsyncTask");
    /**
     * Weak so a pending task does not keep its caller alive.
     */
    private WeakReference<Callback> callbackReference;
    private AbstractAccount account;

    public interface Callback {
        void onError();

        void onSourcePrefsFetched(List<RelatedContentSourcePreference> list);
    }

    /**
     * Private so every task is built with an account and a callback.
     */
    private GetContextSourcesPrefsAsyncTask() {
    }

    public GetContextSourcesPrefsAsyncTask(AbstractAccount account, Callback callback) {
        this.callbackReference = new WeakReference<>(callback);
        this.account = account;
    }

    @Override
    protected void onCancelled() {
        LOGGER.debugWithThrowable("onCancelled - called", null);
        super.onCancelled();
    }

    @Override
    protected List<RelatedContentSourcePreference> doInBackground(Void... voids) {
        return ContextSourcesPrefsReader.getInstance().getSourcePreferences(this.account);
    }

    @Override
    protected void onPostExecute(List<RelatedContentSourcePreference> relatedContentSourcePreferenceList) {
        if (isCancelled()) {
            LOGGER.debugWithThrowable("onPostExecute - isCancelled() is true; returning now", null);
            return;
        }
        Callback callbackInterface = this.callbackReference.get();
        if (callbackInterface == null) {
            LOGGER.warnWithThrowable("onPostExecute - interface in mCallbackInterfaceWeakRef is null; returning now", null);
        } else if (relatedContentSourcePreferenceList == null) {
            LOGGER.debugWithThrowable("onPostExecute - passed parameter relatedContentSourcePreferenceList is null; calling errorFetchingSourcePrefs()", null);
            callbackInterface.onError();
        } else {
            callbackInterface.onSourcePrefsFetched(relatedContentSourcePreferenceList);
        }
    }
}
