package com.evernote.android.room.types

/**
 * The kind of a collected item, stored in its row as [value].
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
    CAPTURE(12);

    companion object {
        @JvmField
        val lookup: Map<Int, KollectionType> = values().associateBy { it.value }
    }
}
