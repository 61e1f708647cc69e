package com.evernote.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's root layout and tells a listener when the soft keyboard comes up or goes
 * away (the visible part of the root shrinks by more than a quarter of its height).
 */
public class RootLayoutHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /** Hears the soft keyboard state. */
    public interface SoftKeyboardListener {
        boolean onSoftKeyboardStateChanged(boolean visible);
    }

    private final View rootView;
    private final Rect visibleFrame = new Rect();
    private SoftKeyboardListener listener;
    private Boolean keyboardVisible;

    public RootLayoutHelper(Activity activity) {
        rootView = activity.getWindow().getDecorView();
    }

    /** Whether the keyboard was up at the last layout. */
    public boolean isKeyboardVisible() {
        return keyboardVisible != null && keyboardVisible;
    }

    /** Starts reporting the keyboard state to the listener. */
    public void attach(SoftKeyboardListener listener) {
        this.listener = listener;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int height = rootView.getHeight();
        boolean visible = height > 0 && height - visibleFrame.height() > height / 4;
        if (keyboardVisible == null || keyboardVisible != visible) {
            keyboardVisible = visible;
            listener.onSoftKeyboardStateChanged(visible);
        }
    }
}
