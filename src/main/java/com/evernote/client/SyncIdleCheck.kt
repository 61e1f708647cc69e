/*
 * Lets a polling tick through only while no sync is running; the tick value is ignored.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal class SyncIdleCheck(private val parent: SyncCompletionWaiter) : Predicate<Long> {
    override fun test(tick: Long): Boolean = !parent.manager.isSyncRunning()
}
