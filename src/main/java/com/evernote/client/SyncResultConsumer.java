package com.evernote.client;

class SyncResultConsumer implements gq.g_2<Account> {
    final SyncTaskFunction syncTask;

    SyncResultConsumer(SyncTaskFunction syncTask) {
        this.syncTask = syncTask;
    }

    @Override
    public void accept(final Account account) throws Exception {
        // Holding syncLock makes the runningSyncs removal and the event post one step for other
        // holders of the lock.
        synchronized (SyncService.syncLock) {
            SyncService.runningSyncs.remove(account);
            SyncService.postSyncEvent(new SyncEvent.AccountSynced(account));
        }
    }
}
