package com.evernote.client;

import io.reactivex.functions.Consumer;

class SyncResultConsumer implements Consumer<AbstractAccount> {
    final SyncTaskFunction syncTask;

    SyncResultConsumer(SyncTaskFunction syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void accept(final AbstractAccount account) throws Exception {
        // Holding SYNC_LOCK makes the runningAccounts removal and the event post one step for other
        // holders of the lock.
        synchronized (SyncService.SYNC_LOCK) {
            SyncService.runningAccounts.remove(account);
            SyncService.postEvent(new SyncEvent.AccountSyncCompleted(account), false);
        }
    }
}
