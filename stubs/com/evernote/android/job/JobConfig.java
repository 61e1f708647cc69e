// Stand-in for android-job's JobConfig: global switches and the loggers that JobManager reports to.
package com.evernote.android.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.JobLogger;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * setApiEnabled only records its flag, which nothing here reads; android-job uses it to pick the
 * scheduling back end.
 */
public final class JobConfig {
    private static final Map<JobApi, Boolean> API_ENABLED = new EnumMap<>(JobApi.class);
    private static final List<JobLogger> LOGGERS = new ArrayList<>();
    private static volatile boolean logcatEnabled = true;

    private JobConfig() {
    }

    public static void setApiEnabled(@NonNull JobApi api, boolean enabled) {
        synchronized (API_ENABLED) {
            API_ENABLED.put(api, enabled);
        }
    }

    public static void setLogcatEnabled(boolean enabled) {
        logcatEnabled = enabled;
    }

    /** Returns false when the logger was already added. */
    public static synchronized boolean addLogger(@NonNull JobLogger logger) {
        if (LOGGERS.contains(logger)) {
            return false;
        }
        LOGGERS.add(logger);
        return true;
    }

    static synchronized void log(int priority, String tag, String message, Throwable t) {
        if (logcatEnabled) {
            android.util.Log.println(priority, tag, message + (t == null ? "" : "\n" + android.util.Log.getStackTraceString(t)));
        }
        for (JobLogger logger : LOGGERS) {
            logger.log(priority, tag, message, t);
        }
    }
}
