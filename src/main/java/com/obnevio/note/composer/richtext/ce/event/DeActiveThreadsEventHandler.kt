/*
 * Accepts the editor's event for deactivating comment threads and, when the fragment is a
 * SuperNoteFragment, queues a runnable on the fragment's view.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DeActiveThreadsEvent
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * 取消激活评论事件
 *
 */
class DeActiveThreadsEventHandler : CeEventHandler {
    override fun accepts(event: CeEvent): Boolean {
        return event is DeActiveThreadsEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        if (event is DeActiveThreadsEvent && context.fragment is SuperNoteFragment) {
            // View.post runs the runnable later on the UI thread; if the fragment has no view yet,
            // nothing is queued.
            context.fragment
                .view
                ?.post(DeActiveThreadsRunnable(context))
        }
    }

    private class DeActiveThreadsRunnable(val context: CeEventContext) : Runnable {

        override fun run() {
            context.fragment as SuperNoteFragment
        }
    }
}
