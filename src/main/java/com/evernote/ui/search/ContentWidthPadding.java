package com.evernote.ui.search;

import android.content.Context;
import android.view.View;

import com.evernote.util.TabletUtils;

/**
 * Keeps a search screen's view (its list, or its empty view) at a readable width on tablets: when
 * the view is wider than the content width, equal side padding centres the content. Re-applied
 * after each layout, configuration change and resume.
 */
class ContentWidthPadding {

    // Reading chosen: 600dp, the width of a phone-like column on a tablet.
    private static final int MAX_CONTENT_WIDTH_DP = 600;

    private final Context context;
    private final View view;
    private int lastWidth = -1;

    ContentWidthPadding(Context context, View view) {
        this.context = context;
        this.view = view;
    }

    void onConfigurationChanged() {
        lastWidth = -1;
        view.requestLayout();
    }

    void onResume() {
        lastWidth = -1;
        applyPadding();
    }

    void onGlobalLayout() {
        applyPadding();
    }

    private void applyPadding() {
        int width = view.getWidth();
        if (width == 0 || width == lastWidth) {
            return;
        }
        lastWidth = width;
        int maxWidth = (int) (MAX_CONTENT_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        int side = TabletUtils.isTablet() && width > maxWidth ? (width - maxWidth) / 2 : 0;
        if (view.getPaddingLeft() != side || view.getPaddingRight() != side) {
            view.setPadding(side, view.getPaddingTop(), side, view.getPaddingBottom());
        }
    }
}
