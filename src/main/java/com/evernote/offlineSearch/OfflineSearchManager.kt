package com.evernote.offlineSearch

import com.evernote.client.AbstractAccount

/** Upkeep of an account's offline search index (the search_index table). */
object OfflineSearchManager {

    /** Empties the account's index when its cache is cleared; indexing fills it again. */
    fun cleanSearchDB(account: AbstractAccount) {
        synchronized(OfflineSearch.LOCK) {
            // Devices without full-text search have no search_index table (see the database creation).
            runCatching { account.getDatabase().writableDatabase.delete("search_index", null, null) }
        }
    }
}
