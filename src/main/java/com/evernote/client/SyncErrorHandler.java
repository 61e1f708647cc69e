/*
 * Error mapper that logs the input through SyncService's logger and returns the stored account in
 * its place. The input must be a Throwable, since it is cast to one.
 */
package com.evernote.client;

import io.reactivex.functions.Function;

class SyncErrorHandler implements Function
{
    final AbstractAccount account;

    SyncErrorHandler(SyncTaskFunction task, final AbstractAccount account)
    {
        this.account = account;
    }

    @Override
    public Object apply(final Object throwable) throws Exception
    {
        SyncService.LOGGER.errorWithThrowable("Sync error", (Throwable) throwable);
        return account;
    }
}
