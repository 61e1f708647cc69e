// Stand-in for App Center Analytics: no App Center here, so events are dropped.
package com.microsoft.appcenter.analytics;

import com.microsoft.appcenter.AppCenterService;

public final class Analytics implements AppCenterService {
    private Analytics() {
    }

    public static void trackEvent(String name) {
    }
}
