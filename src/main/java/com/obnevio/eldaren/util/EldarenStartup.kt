package com.obnevio.eldaren.util

import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.repository.file.SolviraFileRepository

/**
 * Called once from the Application's onCreate: points the kollection file cache at the current
 * account and drops services built for an earlier one, so both follow the account that starts.
 */
object EldarenStartup {

    @JvmStatic
    fun init() {
        SolviraFileRepository.reloadCachePath()
        EldarenApiManager.clearCache()
    }
}
