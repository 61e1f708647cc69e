package com.evernote.client

import android.database.DatabaseUtils

/** The account's notes changed locally and not yet sent to the server (the notes table's dirty rows). */
class UnsyncedInfo(private val account: AbstractAccount) {

    fun getUnsyncedCount(): Int =
        DatabaseUtils.queryNumEntries(account.getDatabase().readableDatabase, "notes", "dirty=?", arrayOf("1")).toInt()

    fun hasUnsyncedNotes(): Boolean = getUnsyncedCount() > 0
}
