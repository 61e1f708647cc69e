// Stand-in for android-job's JobLogger: receives the job scheduler's log lines.
package com.evernote.android.job.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface JobLogger {
    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t);
}
