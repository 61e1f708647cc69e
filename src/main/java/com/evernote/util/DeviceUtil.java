package com.evernote.util;

import com.evernote.Evernote;
import com.evernote.ui.helper.ScreenUtils;

/**
 * Device checks that need no context at hand: they ask ScreenUtils with the app context.
 */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static boolean isTablet() {
        return ScreenUtils.isTablet(Evernote.getAppContext());
    }
}
