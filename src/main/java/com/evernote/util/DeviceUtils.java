package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.ScreenUtils;

/**
 * Device checks of the note screens; the tablet test is ScreenUtils'.
 */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static boolean isTablet(Context context) {
        return ScreenUtils.isTablet(context);
    }

    public static boolean isTablet() {
        return ScreenUtils.isTablet(Evernote.getAppContext());
    }
}
