package com.evernote.client;

import com.evernote.util.ServiceLocator;
import com.evernote.util.TaskRunner;

/**
 * Task that asks the scheduler for a foreground sync when it fires.
 */
class ScheduledSyncTask extends TaskRunner.Task<AbstractAccount> {

    final SyncScheduler syncScheduler;

    ScheduledSyncTask(SyncScheduler syncScheduler, int priority, AbstractAccount account) {
        super(priority, account);
        this.syncScheduler = syncScheduler;
    }

    @Override
    public void run() {
        // While the app is hidden the task returns without rescheduling, so the scheduled chain
        // ends until a screen coming up asks for the sync again (SyncUtils.onAccountResumed).
        if (!ServiceLocator.visibility().isAppVisible()) {
            return;
        }
        // Without attached data the task falls back to the currently active account.
        AbstractAccount account = hasData() ? getData() : ServiceLocator.accountManager().getAccount();
        syncScheduler.scheduleForegroundSync(account);
    }
}
