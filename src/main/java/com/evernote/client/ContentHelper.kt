package com.evernote.client

/** Resolves what a note list is filtered by (tag names, owned notebooks) to guids in an account's database. */
class ContentHelper(private val account: AbstractAccount) {

    private fun guids(sql: String, args: Array<String?>): List<String> =
        account.getDatabase().readableDatabase.rawQuery(sql, args).use {
            val list = ArrayList<String>()
            while (it.moveToNext()) list.add(it.getString(0))
            list
        }

    /** The guids of the tags named in the comma-separated [tagList]; linked picks the linked notebooks' tags. */
    fun resolveTagList(tagList: String?, linked: Boolean): List<String> {
        val names = tagList.orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (names.isEmpty()) return emptyList()
        val table = if (linked) "linked_tags_table" else "tags_table"
        return guids("SELECT DISTINCT guid FROM $table WHERE name IN (${names.joinToString(",") { "?" }})",
            names.toTypedArray())
    }

    /** A stream of note [guid]'s stored ENML content (content.enml in the note's folder). */
    fun openNoteContent(guid: String, linked: Boolean): java.io.InputStream =
        java.io.FileInputStream(java.io.File(account.linkedProvider.getNotePath(guid, linked, false), "content.enml"))

    /** The guids of the linked notebooks that the user [userId] owns. */
    fun getOwnNotebookGuids(userId: Int): List<String> =
        guids("SELECT guid FROM remote_notebooks WHERE user_id=?", arrayOf(userId.toString()))
}
