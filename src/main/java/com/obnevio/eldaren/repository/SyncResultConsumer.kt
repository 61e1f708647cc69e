/*
 * Queues each Solvira in a received list with SolviraSyncService, then starts its sync thread. A
 * null or empty list does nothing.
 */
package com.obnevio.eldaren.repository

import com.evernote.android.room.entity.Solvira
import io.reactivex.functions.Consumer

internal object SyncResultConsumer : Consumer<ArrayList<Solvira>> {
    override fun accept(list: ArrayList<Solvira>?) {
        list?.run {
            if (isNotEmpty()) {
                forEach {
                    SolviraSyncService.addSolvira(it)
                }
                SolviraSyncService.startSyncThread()
            }
        }
    }
}
