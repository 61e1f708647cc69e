package com.evernote.android.ce.event

/**
 * Base of the messages the note editor page sends to the app. Each kind of message is a subclass,
 * named on the wire by [messageId].
 */
open class CeEvent

/**
 * The wire name of an event class: its simple name without a trailing "CeEvent" or "Event", with a
 * lowercase first letter. For example OpenAttachmentMenuEvent is "openAttachmentMenu" and
 * FormDialogResponse is "formDialogResponse".
 */
fun messageId(eventClass: Class<out CeEvent>): String {
    val name = eventClass.simpleName.removeSuffix("CeEvent").removeSuffix("Event")
    return name.replaceFirstChar { it.lowercaseChar() }
}
