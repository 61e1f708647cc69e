package com.evernote.client

/** Reads the names of an account's tags from its database. */
class TagCache private constructor(private val account: AbstractAccount) {

    /** The name of the tag [guid], or null when the account has no such tag. */
    fun getNameByGuid(guid: String?): String? =
        account.getDatabase().readableDatabase.rawQuery("SELECT name FROM tags_table WHERE guid=?", arrayOf(guid)).use {
            if (it.moveToFirst()) it.getString(0) else null
        }

    companion object {
        @JvmStatic
        fun create(account: AbstractAccount): TagCache = TagCache(account)
    }
}
