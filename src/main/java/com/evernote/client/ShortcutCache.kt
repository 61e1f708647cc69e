package com.evernote.client

/**
 * An account's shortcuts (the shortcuts table), keyed as the shortcut type's value, an underscore
 * and the identifier, in shortcut order; each key maps to the shortcut's linked notebook guid.
 * Every read goes to the table, so a change is seen at once.
 */
class ShortcutCache(private val account: AbstractAccount) {

    /** Set by the note list once it has shown the current shortcuts. */
    @Volatile
    private var dirty = true

    val isDirty: Boolean
        get() = dirty

    val entries: Map<String, String?>
        get() = account.getDatabase().readableDatabase.rawQuery(
            "SELECT shortcut_type, identifier, linked_notebook_guid FROM shortcuts ORDER BY shortcut_order", null
        ).use {
            val map = LinkedHashMap<String, String?>()
            while (it.moveToNext()) map[it.getString(0) + "_" + it.getString(1)] = it.getString(2)
            map
        }

    val shortcutKeys: Set<String>
        get() = entries.keys

    fun shortcutMap(): Map<String, String?> = entries

    fun getCurrentShortcutsSet(): Set<String>? = shortcutKeys

    fun setDirty(dirty: Boolean) {
        this.dirty = dirty
    }
}
