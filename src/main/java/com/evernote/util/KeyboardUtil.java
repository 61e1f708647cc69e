package com.evernote.util;

import android.app.Activity;
import android.view.View;

/**
 * Keyboard hiding of the note screens; the work is KeyboardUtils'.
 */
public final class KeyboardUtil {
    private KeyboardUtil() {
    }

    /** Hides the keyboard that the given view holds. */
    public static void hideKeyboard(Activity activity, View view) {
        KeyboardUtils.hideKeyboard(activity, view);
    }

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        KeyboardUtils.hideKeyboardInActivity(activity);
    }
}
