/*
 * Turns an error into false after clearing the shared syncing flag and calling resetSyncing.
 */
package com.obnevio.library.http

class ResetSyncFlagOnError(private val service: LibrarySyncService) : io.reactivex.functions.Function<Throwable, Boolean> {
  override fun apply(it: Throwable): Boolean {
    LibrarySyncService.getSyncing().compareAndSet(true, false)
    LibrarySyncService.resetSyncing(service)
    return false
  }
}
