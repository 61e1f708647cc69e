package com.evernote.common.util;

import android.app.Activity;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * Marks the activity's result as confirmed (RESULT_OK) for the activity that started it.
     */
    public static void onConfirm(Activity activity) {
        activity.setResult(Activity.RESULT_OK);
    }
}
