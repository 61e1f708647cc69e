package com.evernote.client

import zo.j_2

internal class SyncStartedMapper(private val event: SyncEvent2) : j_2<Long, Boolean> {
    /**
     * True only when the captured event is a successful SyncDoneEvent.
     */
    override fun apply(t: Long): Boolean = event is SyncEvent2.SyncDoneEvent && event.success
}
