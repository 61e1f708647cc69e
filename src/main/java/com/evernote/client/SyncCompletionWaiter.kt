/*
 * For one sync event, polls at once and then every 20 ms, skips ticks while a sync is running, and
 * emits true only for a successful SyncDone.
 */
package com.evernote.client

import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class SyncCompletionWaiter(val manager: SyncEventManager) : Function<SyncEvent, Observable<Boolean>> {
    override fun apply(syncEvent: SyncEvent): Observable<Boolean> = Observable.interval(20L, TimeUnit.MILLISECONDS)
            .startWith(0L)
            .filter(SyncIdleCheck(this))
            .map(SyncStartedMapper(syncEvent))
}
