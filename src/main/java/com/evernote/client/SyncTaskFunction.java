package com.evernote.client;

import android.content.Intent;

/**
 * Options and intent are shared by every account this function is applied to; each account gets
 * its own stream on syncScheduler.
 */
class SyncTaskFunction implements gq.k_2<Account, bq.x_2<?>> {
    final SyncService service;
    final SyncService.SyncOptions options;
    final Intent intent;

    SyncTaskFunction(SyncService service, SyncService.SyncOptions options, Intent intent) {
        this.service = service;
        this.options = options;
        this.intent = intent;
    }

    @Override
    public bq.x_2<?> apply(final Account account) throws Exception {
        // Sync the account, fall back to the account on error, then report completion
        return bq.u_2.v0(new SyncCallable(this, account))
                .S0(new SyncErrorHandler(this, account))
                .V(new SyncResultConsumer(this))
                .q1(SyncService.syncScheduler);
    }
}
