package com.evernote.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;

/**
 * Starts activities with a transition from the view that was tapped.
 */
public final class TransitionUtils {

    private TransitionUtils() {
    }

    /** Starts intent from activity, scaling the new screen up from view (a plain start when view is null). */
    public static void launch(Activity activity, Intent intent, View view) {
        if (view == null) {
            activity.startActivity(intent);
            return;
        }
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        activity.startActivity(intent, options.toBundle());
    }
}
