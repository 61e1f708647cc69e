/*
 * Turns each account into a one-item stream that syncs it on SyncService.syncScheduler, so the
 * work runs off the subscribing thread.
 */
package com.evernote.client;

import android.content.Intent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class SyncTaskFunction implements Function<AbstractAccount, ObservableSource<AbstractAccount>> {
    final SyncService service;
    final SyncService.SyncOptions options;
    final Intent intent;

    SyncTaskFunction(SyncService service, SyncService.SyncOptions options, Intent intent) {
        this.service = service;
        this.options = options;
        this.intent = intent;
    }

    /**
     * onErrorReturn sits before doOnNext, so SyncResultConsumer removes the account from the
     * running set and posts its completion event whether the sync succeeded or failed.
     */
    @Override
    public ObservableSource<AbstractAccount> apply(final AbstractAccount account) throws Exception {
        // Sync the account, fall back to the account on error, then report completion
        return Observable.fromCallable(new SyncCallable(this, account))
                .onErrorReturn(new SyncErrorHandler(this, account))
                .doOnNext(new SyncResultConsumer(this))
                .subscribeOn(SyncService.syncScheduler);
    }
}
