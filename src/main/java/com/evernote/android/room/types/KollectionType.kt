package com.evernote.android.room.types

/**
 * The kind of a collected item, stored in its row as [value]. COMMENT_TYPE and SHORTHAND_TYPE are
 * filter choices only (items with comments, quick notes) and are never stored.
 */
enum class KollectionType(val value: Int) {
    WEB_PAGE(1),
    IMAGE(2),
    VOICE(3),
    VIDEO(4),
    SHORTHAND(5),
    FILE(6),
    CHAR_RECORD(7),
    URL(8),
    PDF(9),
    NOTE(10),
    NOTE_CAPTURE(11),
    CAPTURE(12),
    COMMENT_TYPE(-1),
    SHORTHAND_TYPE(-2);

    companion object {
        @JvmField
        val lookup: Map<Int, KollectionType> = values().associateBy { it.value }
    }
}
