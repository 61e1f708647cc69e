/*
 * Ignores the tick; true only when the captured event is a successful SyncDone.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal class SyncStartedMapper(private val event: SyncEvent) : Function<Long, Boolean> {
    override fun apply(t: Long): Boolean = event is SyncEvent.SyncDone && event.success
}
