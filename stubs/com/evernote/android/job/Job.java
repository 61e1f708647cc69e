// Stand-in for android-job's Job: a unit of work that JobManager runs for a scheduled JobRequest.
package com.evernote.android.job;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public abstract class Job {

    public enum Result { SUCCESS, FAILURE, RESCHEDULE }

    /** What a running job gets to know about its request. */
    public static final class Params {
        private final JobRequest request;

        Params(JobRequest request) {
            this.request = request;
        }

        @NonNull
        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }
    }

    private Context context;

    void setContext(Context context) {
        this.context = context;
    }

    @NonNull
    protected final Context getContext() {
        return context;
    }

    @NonNull
    protected abstract Result onRunJob(@NonNull Params params);
}
