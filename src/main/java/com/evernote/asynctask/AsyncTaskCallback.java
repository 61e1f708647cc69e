package com.evernote.asynctask;

/**
 * The work of a {@link GenericAsyncTask}: doInBackground() runs off the main thread, and its
 * result (or exception) goes to onResult() on the main thread.
 */
public interface AsyncTaskCallback extends AsyncCallback<Object> {

    Object doInBackground() throws Exception;
}
