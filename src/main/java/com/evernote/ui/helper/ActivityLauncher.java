package com.evernote.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;

/**
 * Builds the intent that opens one screen, with its flags and extras, and starts it.
 */
public class ActivityLauncher {

    private final Class<?> activityClass;
    private final Intent extras = new Intent();
    private int flags;

    public ActivityLauncher(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public ActivityLauncher addFlags(int flags) {
        this.flags |= flags;
        return this;
    }

    public ActivityLauncher putExtra(String key, String value) {
        extras.putExtra(key, value);
        return this;
    }

    public ActivityLauncher putExtra(String key, int value) {
        extras.putExtra(key, value);
        return this;
    }

    public ActivityLauncher putExtra(String key, boolean value) {
        extras.putExtra(key, value);
        return this;
    }

    /** The intent that opens the screen, with the flags and extras given so far. */
    public Intent build() {
        Intent intent = new Intent(Evernote.getAppContext(), activityClass);
        intent.putExtras(extras);
        intent.addFlags(flags);
        return intent;
    }

    public void start(Context context) {
        Intent intent = build();
        if (!(context instanceof Activity)) {
            // Started from outside an activity, the screen needs a task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
