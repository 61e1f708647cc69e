package com.evernote.note.composer.richtext;

import android.view.View;

/**
 * Shows and activates the body editor of a note fragment: rootView is the editor view, null until
 * the fragment's views are bound.
 */
public class AttachmentHelper {

    public View rootView;
    private boolean active;

    /** The editor was activated (touched) and takes input. */
    public boolean isActive() {
        return active;
    }

    /** Activates the editor and shows it. */
    public void activate() {
        active = true;
        showContent(true);
    }

    /** The editor view stands and is visible. */
    public boolean isShowing() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /** Shows or hides the editor view. */
    public void showContent(boolean show) {
        if (rootView != null) {
            rootView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Lays the editor out anew; a CE editor (a web view) is redrawn as well. */
    public void refresh(boolean ce) {
        if (rootView != null) {
            rootView.requestLayout();
            if (ce) {
                rootView.invalidate();
            }
        }
    }
}
