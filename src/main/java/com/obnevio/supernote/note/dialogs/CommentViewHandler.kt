/*
 * Opens the comment threads carried by the event that raised the menu, after recording which kind
 * of selection it came from. The fragment is first told whether this was a bookmark or a block
 * selection. Then the thread list is taken from whichever event type arrived, and the open call is
 * posted to the fragment's view, so it runs later on that view's message queue. The dispatcher and
 * analyser arguments are not used.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object CommentViewHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent?,
        analyser: ((String) -> Unit)?
    ) {
        // Any event that is not a BookmarkEvent, null included, is tracked as a block selection.
        val bookmark = event is BookmarkEvent
        if (bookmark) {
            fragment?.trackCheckComment("bookmark_selection")
        } else {
            fragment?.trackCheckComment("block_selection")
        }
        // Unmatched event types only get the tracking call. A fragment without a view opens
        // nothing, because post is never reached.
        when (event) {
            is ShowBlockMenuEvent -> fragment?.view?.post {
                fragment?.openCommentThreads(event.threadList)
            }
            is OpenAttachmentMenuEvent -> fragment?.view?.post {
                fragment?.openCommentThreads(event.threadList)
            }
            is LinkMenuEvent -> fragment?.view?.post {
                fragment?.openCommentThreads(event.threadList)
            }
            else -> {
                if (bookmark) {
                    fragment?.view?.post {
                        // The cast holds because bookmark was computed from this same val
                        // parameter.
                        fragment?.openCommentThreads((event as BookmarkEvent).threadList)
                    }
                } else if (event is MindMapBlockMenuEvent) {
                    fragment?.view?.post {
                        fragment?.openCommentThreads(event.threadList)
                    }
                }
            }
        }
    }
}
