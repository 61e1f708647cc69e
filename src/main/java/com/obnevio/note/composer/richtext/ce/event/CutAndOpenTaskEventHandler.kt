/*
 * With kind 0, a cut in a SuperNoteFragment resets paragraph formatting. With any other kind, the
 * handler accepts open-task events and does nothing with them.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CutEvent
import com.evernote.android.ce.event.OpenTaskEvent
import com.obnevio.supernote.note.SuperNoteFragment

/**
 * 剪切，打开创建任务选项，
 *
 */
class CutAndOpenTaskEventHandler(
    private val kind: Int
) : CeEventHandler {
    /**
     * Accepting OpenTaskEvent still matters: it ends the router's scan and gets cached, so later
     * handlers in the list never see that event.
     */
    override fun accepts(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is CutEvent
            else -> event is OpenTaskEvent
        }
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        when (kind) {
            0 -> {
                if (event is CutEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.resetParagraphFormatting()
                }
            }
            else -> {
                    // 打开任务事件无需处理
                    if (event is OpenTaskEvent) {
                    }
            }
        }
    }
}
