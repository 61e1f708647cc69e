package com.evernote.ui.landing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evernote.client.tracker.Tracker;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    boolean keyboardShown;
    final View rootView;

    KeyboardVisibilityListener(final BobLandingFragment fragment, final View activityRootView) {
        rootView = activityRootView;
        // True means the next keyboard appearance may be logged, so the first one is always
        // logged.
        keyboardShown = true;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        rootView.getWindowVisibleDisplayFrame(r);

        // Example: root height 2000 px and visible bottom 1200 → diff 800 > 300 (15%), so the
        // keyboard counts as shown. The event fires once per showing, and the flag re-arms when
        // the diff drops below 15%.
        int heightDiff = rootView.getRootView().getHeight() - r.bottom;
        if (heightDiff > rootView.getRootView().getHeight() * 0.15 && keyboardShown) { // if more than 15% of the screen, its probably a keyboard...
            Tracker.trackEvent("account_login", "show_keyboard", "", null);
            keyboardShown = false;
        } else if (heightDiff < rootView.getRootView().getHeight() * 0.15) {
            keyboardShown = true;
        }
    }
}
