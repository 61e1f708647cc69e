package com.evernote.client

import java.util.concurrent.TimeUnit
import vo.t_2
import zo.j_2

internal class SyncCompletionWaiter(val manager: SyncEventManager) : j_2<SyncEvent2, t_2<Boolean>> {
    /**
     * Tick values are ignored: the result comes from the event, gated on sync being idle.
     */
    override fun apply(syncEvent: SyncEvent2): t_2<Boolean> = t_2.X(20L, TimeUnit.MILLISECONDS)
            .t0(0L)
            .K(SyncIdleCheck(this))
            .a0(SyncStartedMapper(syncEvent))
}
