package com.evernote.messaging.notesoverview

import com.evernote.messaging.ThreadItem

/** A titled group of a message list; its header takes position 0, so count is items plus one. */
class MessageGroup(val title: String?, val items: List<ThreadItem>) {
    val count: Int
        get() = items.size + 1
}
