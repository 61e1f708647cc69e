package com.evernote.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows short messages as snackbars over a view, optionally with an action. duration is a
 * Snackbar duration (0 is LENGTH_LONG).
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    public static Snackbar showMessage(View view, int messageRes, int duration) {
        if (view == null) {
            return null;
        }
        return showSnackbar(view, view.getContext().getString(messageRes), null, null, duration);
    }

    /**
     * Shows view after delayMs. (Read as showing the view itself: the
     * list's animateListIn hands over its container; the account is not needed for that.)
     */
    public static void showDelayed(android.app.Activity activity, com.evernote.client.AbstractAccount account,
                                   View view, long delayMs) {
        view.postDelayed(() -> view.setVisibility(View.VISIBLE), delayMs);
    }

    public static Snackbar showSnackbar(View view, CharSequence message, CharSequence actionText,
                                        View.OnClickListener action, int duration) {
        if (view == null || message == null) {
            return null;
        }
        Snackbar snackbar = Snackbar.make(view, message, duration);
        if (actionText != null && action != null) {
            snackbar.setAction(actionText, action);
        }
        snackbar.show();
        return snackbar;
    }
}
