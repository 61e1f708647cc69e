package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent

/**
 * One handler of the editor's events; CeEventRouter hands an event to the first handler that
 * accepts it.
 */
interface CeEventHandler {
    fun accepts(ceEvent: CeEvent): Boolean

    fun handle(ceEvent: CeEvent, context: CeEventContext)
}
