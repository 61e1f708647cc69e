/*
 * Builds the app's scheduled jobs from their tags for the job library, and passes the library's
 * log output on to the Android log.
 */
package com.evernote

import android.util.Log
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator
import com.evernote.android.job.util.JobLogger
import com.evernote.client.MessagePollSyncJob
import com.evernote.client.MessageSyncJob
import com.evernote.client.StorageMigrationJob
import com.evernote.util.NotificationUtil

/**
 * Creates the app's scheduled jobs by tag.
 */
class AppJobCreator : JobCreator {

    override fun create(tag: String): Job? = when (tag) {
        "NotificationUtil.NotificationJob" -> NotificationUtil.NotificationJob()
        // These tags are class simple names, so renaming either class changes the tag it is
        // created under; an unknown tag gives null.
        MessageSyncJob::class.java.simpleName -> MessageSyncJob()
        MessagePollSyncJob::class.java.simpleName -> MessagePollSyncJob()
        StorageMigrationJob.TAG -> StorageMigrationJob()
        else -> null
    }

    /**
     * Writes the job scheduler's log lines to the app log.
     */
    class LogBridge : JobLogger {
        override fun log(priority: Int, tag: String, message: String, t: Throwable?) {
            // A throwable's stack trace follows the message after a newline.
            Log.println(priority, tag, if (t == null) message else message + "\n" + Log.getStackTraceString(t))
        }
    }
}
