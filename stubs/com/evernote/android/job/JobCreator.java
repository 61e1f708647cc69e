// Stand-in for android-job's JobCreator: maps a job tag to a new Job.
package com.evernote.android.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface JobCreator {
    @Nullable
    Job create(@NonNull String tag);
}
