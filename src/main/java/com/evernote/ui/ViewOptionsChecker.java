package com.evernote.ui;

import com.evernote.ui.helper.ViewOptionsDialogs;

/**
 * Reads the view option flags of a note list.
 */
final class ViewOptionsChecker {

    private ViewOptionsChecker() {
    }

    /** Rows show their tags. */
    static boolean isTagView(int viewOptions) {
        return (viewOptions & ViewOptionsDialogs.SHOW_TAGS) != 0;
    }
}
