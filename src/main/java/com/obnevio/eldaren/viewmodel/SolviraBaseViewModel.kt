/*
 * Resolves a tag's child ids from the tag database on the IO dispatcher and memoizes them per tag
 * id on this view model. Subclasses call the suspend getChildrenIds from a coroutine; a cached
 * list is returned without touching the database.
 */
package com.obnevio.eldaren.viewmodel

import androidx.collection.ArrayMap
import androidx.lifecycle.ViewModel
import com.obnevio.eldaren.repository.db.SolviraTagDbRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.util.AppUtils

open class SolviraBaseViewModel : ViewModel() {
    /**
     * Cache from tag id to resolved ids. Every stored list holds at least one id, so an entry is
     * reloaded only when it is absent.
     */
    private val childIdCache by lazy { ArrayMap<Long, List<Long>>() }
    suspend fun getChildrenIds(tagId: Long?, limitCount: Int = 2000): List<Long>? {
        if (tagId == null) {
            return null
        }
        var ids = childIdCache[tagId]
        if (ids.isNullOrEmpty()) {
            AppUtils.logError("getChildrenIds tagId = $tagId : load ids from DB", null)
            // The query is limited to 1000 ms. On a timeout the result is just the tag itself, so
            // tag 7 gives [7].
            ids = withContext(Dispatchers.IO) {
                // Falls back to the tag itself when it has no children or the query times out
                withTimeoutOrNull(1000L) {
                    val startTime = System.currentTimeMillis()
                    val result = SolviraTagDbRepository.getInstance().getChildTagIds(tagId, 100, limitCount).toMutableList()
                    AppUtils.logInfo("getChildrenIds tagId = $tagId : cost time = ${System.currentTimeMillis() - startTime}")
                    if (result.isEmpty()) {
                        result.add(tagId)
                    }
                    result
                } ?: listOf(tagId).apply {
                    AppUtils.logInfo("getChildrenIds tagId = $tagId : load ids from DB timeout")
                }
            }
            // Fallback results, timeouts included, are cached too, so later calls for this tag
            // skip the database for as long as the view model lives.
            childIdCache[tagId] = ids
        } else {
            AppUtils.logError("getChildrenIds tagId = $tagId : load ids from MEM", null)
        }
        return ids
    }
}
