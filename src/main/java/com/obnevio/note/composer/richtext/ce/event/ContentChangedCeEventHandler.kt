/*
 * Passes content-changed events from the editor to the composer by posting a runnable on the
 * context's Handler, so the composer is notified on that handler's thread rather than the
 * caller's.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import logging.Logger2

class ContentChangedCeEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is ContentChangedCeEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is ContentChangedCeEvent) {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null,
                    "ContentChangedCeEventHandler contentChanged params is: ${ceEvent.module}"
                )
            }
            // With no Handler in the context the event is dropped. An exception thrown later
            // inside the runnable is not caught by the router's try, and the composer must be a
            // RichTextComposerCe for the cast to succeed.
            context.handler?.post(ContentChangedRunnable(context, ceEvent))
        }
    }

    private class ContentChangedRunnable(
        private val context: CeEventContext,
        private val ceEvent: CeEvent
    ) : Runnable {
        override fun run() {
            context.composer?.let { (it as RichTextComposerCe).onContentChanged(ceEvent as ContentChangedCeEvent) }
        }
    }
}
