/*
 * Sends comment-thread, attachment and smart-table events to a SuperNoteFragment. As in the
 * sibling handlers, type selects the event class in both accepts and handle. Each branch does
 * nothing unless the host is a SuperNoteFragment.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActiveThreadsEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertAttachmentEvent
import com.evernote.android.ce.event.SmartTableActiveEvent
import com.obnevio.supernote.note.SuperNoteFragment

// type picks the handled event: 0 threads, 1 attachment, anything else smart table
class SuperNoteFragmentEventHandler(val type: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (type) {
            0 -> ceEvent is ActiveThreadsEvent
            1 -> ceEvent is InsertAttachmentEvent
            else -> ceEvent is SmartTableActiveEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        when (type) {
            0 -> {
                if (ceEvent is ActiveThreadsEvent && context.fragment is SuperNoteFragment) {
                    // When the thread list is null, showCommentThreads is not called at all.
                    ceEvent.threads?.let { context.fragment.showCommentThreads(it) }
                }
            }
            1 -> {
                if (ceEvent is InsertAttachmentEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.attachFile()
                }
            }
            else -> {
                if (ceEvent is SmartTableActiveEvent && context.fragment is SuperNoteFragment) {
                    // The table position and the statistic state, converted to a Boolean, are
                    // passed together when entering the table.
                    context.fragment
                        .enterSmartTable(ceEvent.pos, ceEvent.statisticState.toBoolean())
                }
            }
        }
    }
}
