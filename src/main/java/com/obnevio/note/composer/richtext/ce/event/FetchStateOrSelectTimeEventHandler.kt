/*
 * Chooses by mode between asking the note fragment for a resource's status by hash and handling a
 * time selection. As in the sibling handlers, accepts and handle switch on the same mode, and
 * handle returns early on a type mismatch.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FetchResourceStateEvent
import com.evernote.android.ce.event.SelectTimeEvent
import com.obnevio.supernote.note.SuperNoteFragment

// Mode 0 handles FetchResourceStateEvent, any other mode handles SelectTimeEvent (not implemented).
class FetchStateOrSelectTimeEventHandler(val mode: Int) : CeEventHandler {

    override fun accepts(event: CeEvent): Boolean = when (mode) {
        0 -> event is FetchResourceStateEvent
        else -> event is SelectTimeEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        when (mode) {
            0 -> {
                if (event !is FetchResourceStateEvent) return
                // A null fragment, or one that is not a SuperNoteFragment, ends handling silently.
                val superNoteFragment = context.fragment as? SuperNoteFragment ?: return
                superNoteFragment.fetchResourceStatus(event.hash)
            }
            else -> {
                if (event !is SelectTimeEvent) return
                TODO("Not yet implemented")
            }
        }
    }
}
