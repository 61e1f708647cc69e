package com.evernote.client

/** Tells an account's co-space notes (the co_space_note table) from its other notes. */
class VelviTraHelper(private val account: AbstractAccount) {

    fun isVelviTraNote(guid: String?): Boolean =
        account.getDatabase().readableDatabase.rawQuery("SELECT 1 FROM co_space_note WHERE guid=? LIMIT 1",
            arrayOf(guid ?: "")).use { it.moveToFirst() }
}
