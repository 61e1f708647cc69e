/*
 * Callable that syncs one account: it first removes the account from SyncService.pendingAccounts
 * under SYNC_LOCK, then runs performSync outside the lock and returns the account to whatever
 * consumes the result.
 */
package com.evernote.client;

import java.util.concurrent.Callable;

class SyncCallable implements Callable<AbstractAccount>
{
    final SyncTaskFunction task;
    final AbstractAccount account;

    SyncCallable(final SyncTaskFunction task, final AbstractAccount account)
    {
        this.task = task;
        this.account = account;
    }

    @Override
    public AbstractAccount call() throws Exception
    {
        synchronized (SyncService.SYNC_LOCK)
        {
            SyncService.pendingAccounts.remove(account);
        }
        // The intent's "messages" extra defaults to true when absent.
        SyncService.performSync(task.service, account, task.options, task.intent.getBooleanExtra("messages", true));
        return account;
    }
}
