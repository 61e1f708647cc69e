package com.evernote.asynctask;

/**
 * Background work whose outcome is told as an {@link AsyncCallback}: runInBackground() runs off
 * the main thread.
 */
public interface BackgroundTask extends AsyncCallback<Object> {

    Object runInBackground() throws Exception;
}
