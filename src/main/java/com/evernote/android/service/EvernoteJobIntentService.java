package com.evernote.android.service;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evernote.Evernote;

import app.sync.services.SyncServiceRegistry;

/**
 * Base of the app's background work services. Work is queued with the job id the service has in
 * SyncServiceRegistry.
 */
public abstract class EvernoteJobIntentService extends JobIntentService {

    /**
     * Queues the intent for the service, which must have a job id in SyncServiceRegistry.
     */
    public static void enqueueWork(@NonNull Class<? extends EvernoteJobIntentService> service, @NonNull Intent intent) {
        int jobId = SyncServiceRegistry.INSTANCE.getServiceIds().get(service);
        JobIntentService.enqueueWork(Evernote.getAppContext(), service, jobId, intent);
    }
}
