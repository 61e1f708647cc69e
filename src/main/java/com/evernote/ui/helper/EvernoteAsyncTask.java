package com.evernote.ui.helper;

import android.app.Activity;
import android.os.AsyncTask;

import logging.TaggedLogger;

/**
 * A background task started from a screen; it keeps the activity that started it.
 */
public abstract class EvernoteAsyncTask extends AsyncTask<Object, Object, Object> {
    public static final TaggedLogger LOGGER = TaggedLogger.forName(EvernoteAsyncTask.class.getSimpleName());

    protected final Activity mActivity;

    public EvernoteAsyncTask(Activity activity) {
        mActivity = activity;
    }
}
