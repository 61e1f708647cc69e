/*
 * Shows the given text as a toast with the given duration, unless the web activity is already
 * closed. isClosed is checked when the runnable runs, not when it is created, so a toast queued
 * before the activity closes is dropped.
 */
package com.evernote.ui;

import com.evernote.util.ToastUtils;

class WebToastRunnable implements Runnable {
    final WebActivity activity;
    final String message;
    final int duration;


    WebToastRunnable(WebActivity activity, String message, int duration) {
        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }


    @Override
    public void run() {
        if (!activity.isClosed) {
            ToastUtils.showText(message,
                                       duration);
        }
    }


}
