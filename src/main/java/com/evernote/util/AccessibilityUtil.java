package com.evernote.util;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

/**
 * The device's accessibility state, as reported with the app's data layer.
 */
public final class AccessibilityUtil {

    private AccessibilityUtil() {
    }

    /** "touch_exploration" when a screen reader explores by touch, else "enabled" or "disabled". */
    public static String getAccessibilityState(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return "disabled";
        }
        return manager.isTouchExplorationEnabled() ? "touch_exploration" : "enabled";
    }
}
