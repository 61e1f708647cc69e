// Stand-in for App Center Crashes: no App Center here, so no crash report is ever sent; the listener is kept but never called.
package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.AppCenterService;

public final class Crashes implements AppCenterService {
    private static volatile CrashesListener listener;

    private Crashes() {
    }

    public static void setListener(CrashesListener listener) {
        Crashes.listener = listener;
    }

    public static void trackError(Throwable throwable) {
    }
}
