package com.obnevio.note.composer.richtext.command

/** What a bookmark command does with the bookmark block; value is the "type" sent to the editor. */
enum class BookmarkAction(val value: String) {
    INSERT("insert"),
    UPDATE("update")
}
