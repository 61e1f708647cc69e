// Stand-in for android-job's JobManager: keeps the job creators and runs each scheduled request on a worker thread once its window opens.
package com.evernote.android.job;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps requests only in memory: a main-thread Handler waits getStartMs, then one worker thread
 * runs the job, getEndMs is never read and RESCHEDULE repeats the same delay; android-job stores
 * requests in a database, schedules them through a system back end and applies backoff on
 * RESCHEDULE.
 */
public final class JobManager {
    private static final String TAG = "JobManager";
    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicInteger nextId = new AtomicInteger(1);

    private JobManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static JobManager create(@NonNull Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    instance = new JobManager(context);
                }
            }
        }
        return instance;
    }

    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return instance;
    }

    public void addJobCreator(@NonNull JobCreator creator) {
        creators.add(creator);
    }

    int schedule(final JobRequest request) {
        request.setJobId(nextId.getAndIncrement());
        JobConfig.log(Log.DEBUG, TAG, "Scheduled job " + request.getTag() + " id " + request.getJobId() + " in " + request.getStartMs() + " ms", null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runJob(request);
                    }
                });
            }
        }, request.getStartMs());
        return request.getJobId();
    }

    private void runJob(JobRequest request) {
        Job job = null;
        for (JobCreator creator : creators) {
            job = creator.create(request.getTag());
            if (job != null) {
                break;
            }
        }
        if (job == null) {
            JobConfig.log(Log.WARN, TAG, "No job creator knows tag " + request.getTag(), null);
            return;
        }
        job.setContext(context);
        Job.Result result;
        try {
            result = job.onRunJob(new Job.Params(request));
        } catch (RuntimeException e) {
            JobConfig.log(Log.ERROR, TAG, "Job " + request.getTag() + " crashed", e);
            result = Job.Result.FAILURE;
        }
        JobConfig.log(Log.DEBUG, TAG, "Job " + request.getTag() + " id " + request.getJobId() + " finished with " + result, null);
        if (result == Job.Result.RESCHEDULE) {
            schedule(request);
        }
    }
}
