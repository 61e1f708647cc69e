package com.evernote.util

import com.evernote.client.AbstractAccount
import locking.ResourceLocker

/**
 * Locks per entity guid (notebook, note), so a thread can read or change an entity while sync
 * can't replace it; its locks are apart from ResourceLocker's own. Sync may give an entity a
 * new guid; the guid_updates table keeps old_guid -> new_guid until then.
 */
class EntityLockManager private constructor() : ResourceLocker() {

    /** The entity's current guid: the newest guid sync gave it, else [guid] itself. */
    fun resolveGuid(account: AbstractAccount, guid: String?): String? {
        if (guid == null) return null
        account.getDatabase().readableDatabase.rawQuery(
                "SELECT new_guid FROM guid_updates WHERE old_guid=? ORDER BY usn DESC LIMIT 1", arrayOf(guid)).use {
            return if (it.moveToFirst()) it.getString(0) else guid
        }
    }

    companion object {
        private val INSTANCE = EntityLockManager()

        @JvmStatic
        fun getInstance(): EntityLockManager = INSTANCE
    }
}
