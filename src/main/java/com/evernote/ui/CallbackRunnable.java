/*
 * Each time it runs, calls onResult(true) on the listener held by the given confirm callback, with
 * no checks.
 */
package com.evernote.ui;

class CallbackRunnable implements Runnable {

     final NewNoteFragment.ConfirmCallback callback;

    CallbackRunnable(NewNoteFragment.ConfirmCallback confirmCallback) {
        callback = confirmCallback;
    }

    @Override
    public void run() {
        callback.listener.onResult(true);
    }
}
