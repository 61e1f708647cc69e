/*
 * Chooses the step after one pulled page: the next page while bean.hasMore is true, else finishing
 * the sync, with resetSyncing called first on both paths.
 */
package com.obnevio.library.http

import com.obnevio.library.bean.LibraryDataBean
import com.obnevio.library.bean.Material
import logging.Logger2

class PullContinuation(
    private val service: LibrarySyncService,
    private val bean: LibraryDataBean,
    private val materials: ArrayList<Material>,
    private val syncTime: Long
) : io.reactivex.functions.Action {
  override fun run() {
    when (bean.hasMore) {
      true -> {
        LibrarySyncService.resetSyncing(service)
        // last() throws on an empty list; the last id, or an empty string when null, is passed
        // with the unchanged syncTime.
        val id = materials.last().materialId
        LibrarySyncService.pullWithTime(service, syncTime, id ?: "")
      }
      else -> {
        if (Logger2.isLoggable(4, null)) {
          Logger2.log(4, null, null, "[SCAN_PEN] - pull completed")
        }
        LibrarySyncService.resetSyncing(service)
        LibrarySyncService.finishSync(service)
      }
    }
  }
}
