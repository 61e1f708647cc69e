package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.ViewTreeObserver;

/**
 * Sizes of the system bars and unit conversion for the camera and note screens.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /** dp converted to whole pixels for the context's display. */
    public static int dpToPixels(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The status bar's height in pixels; 0 when the system names none. */
    public static int getStatusBarHeight(Resources resources) {
        return systemDimension(resources, "status_bar_height");
    }

    /**
     * The navigation bar's height (at the bottom, in portrait) when height is true, else its width
     * (at the side, in landscape), in pixels; 0 when the system names none.
     */
    public static int getNavBarHeight(Context context, boolean height) {
        return systemDimension(context.getResources(), height ? "navigation_bar_height" : "navigation_bar_width");
    }

    public static void removeOnGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        observer.removeOnGlobalLayoutListener(listener);
    }

    private static int systemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
