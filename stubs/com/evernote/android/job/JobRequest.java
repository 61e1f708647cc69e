// Stand-in for android-job's JobRequest: a job tag with its extras and execution window, handed to JobManager.
package com.evernote.android.job;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public final class JobRequest {

    public static final class Builder {
        private final String tag;
        private PersistableBundleCompat extras;
        private long startMs;
        private long endMs;

        public Builder(@NonNull String tag) {
            this.tag = tag;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            this.extras = extras == null ? null : new PersistableBundleCompat(extras);
            return this;
        }

        /** The job runs once, no sooner than startMs and at the latest endMs from now. */
        public Builder setExecutionWindow(long startMs, long endMs) {
            if (startMs < 0 || endMs < startMs) {
                throw new IllegalArgumentException("bad execution window " + startMs + ".." + endMs);
            }
            this.startMs = startMs;
            this.endMs = endMs;
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }

    private final String tag;
    private final PersistableBundleCompat extras;
    private final long startMs;
    private final long endMs;
    private int jobId;

    private JobRequest(Builder builder) {
        tag = builder.tag;
        extras = builder.extras == null ? new PersistableBundleCompat() : builder.extras;
        startMs = builder.startMs;
        endMs = builder.endMs;
    }

    /** Hands the request to JobManager and returns its job id. */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public int getJobId() {
        return jobId;
    }

    void setJobId(int jobId) {
        this.jobId = jobId;
    }

    @NonNull
    public String getTag() {
        return tag;
    }

    @NonNull
    public PersistableBundleCompat getExtras() {
        return extras;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }
}
