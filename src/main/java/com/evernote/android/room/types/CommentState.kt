package com.evernote.android.room.types

/**
 * Sync state of a comment row, stored as [value]: NORMAL is in step with the server, NEW, UPDATE
 * and DELETE are local changes still to be sent.
 */
enum class CommentState(val value: Int) {
    NORMAL(0),
    NEW(1),
    UPDATE(2),
    DELETE(3);

    companion object {
        @JvmField
        val lookup: Map<Int, CommentState> = values().associateBy { it.value }
    }
}
