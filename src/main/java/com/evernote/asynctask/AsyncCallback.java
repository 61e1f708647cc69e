package com.evernote.asynctask;

/**
 * Receives the outcome of a background task: an exception, or the result.
 */
public interface AsyncCallback<T> {

    void onResult(Exception exception, T result);

    default void onCancelled() {
    }
}
