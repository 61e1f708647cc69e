/*
 * Job that picks the account named in its extras, or the account manager's default account when
 * none resolves, and starts MessageSyncService's polling sync action for it. It returns SUCCESS
 * whenever starting the action does not throw.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.util.ServiceLocator;
import logging.TaggedLogger;

public class MessagePollSyncJob extends Job {

    static {
        TaggedLogger.forName("MessagePollSyncJob");
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull final Params jobParams) {
        final AbstractAccount abstractAccount = ServiceLocator.accountManager().getAccountFromExtras(jobParams.getExtras());
        MessageSyncService.startSyncAction((abstractAccount == null) ? ServiceLocator.accountManager().getAccount() : abstractAccount, "com.evernote.client.MessageStoreSyncService.POLLING_SYNC_ACTION", null);
        return Result.SUCCESS;
    }

}
