package com.evernote.client;

import io.reactivex.functions.Consumer;

/**
 * Removes the account from the running accounts and posts that its sync has completed.
 */
class SyncRemoveConsumer implements Consumer<AbstractAccount>
{
    /**
     * The task argument is not kept.
     */
    SyncRemoveConsumer(SyncTaskFunction task)
    {
    }

    @Override
    public void accept(final AbstractAccount account) throws Exception
    {
        // Removal and the completion event happen together under SYNC_LOCK.
        synchronized (SyncService.SYNC_LOCK)
        {
            SyncService.runningAccounts.remove(account);
            SyncService.postEvent(new SyncEvent.AccountSyncCompleted(account), false);
        }
    }
}
