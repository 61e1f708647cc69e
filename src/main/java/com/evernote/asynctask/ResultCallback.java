package com.evernote.asynctask;

/** An {@link AsyncCallback} whose outcome methods are result() and cancelled(). */
public interface ResultCallback<T> extends AsyncCallback<T> {

    void result(Exception error, T result);

    default void cancelled() {
    }

    @Override
    default void onResult(Exception exception, T result) {
        result(exception, result);
    }

    @Override
    default void onCancelled() {
        cancelled();
    }
}
