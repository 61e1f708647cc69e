package com.evernote.ui.helper;

import android.view.View;

import com.evernote.util.KeyboardUtils;

/**
 * Shows the soft keyboard for a view; the work is KeyboardUtils'.
 */
public final class KeyboardHelper {
    private KeyboardHelper() {
    }

    /** Focuses the view and shows the keyboard for it. */
    public static void showKeyboard(View view) {
        KeyboardUtils.showKeyboard(view.getContext(), view);
    }
}
