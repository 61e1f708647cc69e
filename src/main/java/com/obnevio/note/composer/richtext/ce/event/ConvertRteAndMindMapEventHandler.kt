/*
 * Handles the editor's report that a rich-text conversion finished: it turns the event's numeric
 * code into a ConvertResult and hands that to a SuperNoteFragment. The kind argument chooses the
 * event type; kind 0 accepts ConvertRteFinishedEvent and every other kind accepts nothing.
 */
package com.obnevio.note.composer.richtext.ce.event

import app.util.AppUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.ui.NewNoteFragment
import com.obnevio.mindmap.EditorMode
import com.obnevio.supernote.note.SuperNoteFragment
import convert.ConvertResult
import logging.Logger2

/**
 * 处理 RTE 转换完成事件和思维导图模式切换事件
 *
 */
class ConvertRteAndMindMapEventHandler(
    private val kind: Int
) : CeEventHandler {
    override fun accepts(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is ConvertRteFinishedEvent
            else -> return false
        }
    }

    /**
     * Each branch re-checks the event type, since the router's cache can pass an event straight to
     * handle without calling accepts.
     */
    override fun handle(event: CeEvent, context: CeEventContext) {
        when (kind) {
            0 -> {
                // The result goes only to a SuperNoteFragment; for any other fragment, or a null
                // one, the event is consumed and ignored.
                if (context.fragment is SuperNoteFragment && event is ConvertRteFinishedEvent) {
                    if (Logger2.isLoggable(4, null)) {
                        Logger2.log(
                            4, null, null,
                            "【ConvertRteFinishedEventHandler】【handle】: $event"
                        )
                    }
                    // An event code matching no ConvertResult is passed on as null.
                    context.fragment?.onConvertRteResult(
                        ConvertResult.values()
                            .firstOrNull { it.code == event.code })
                }
            }
            else -> {
                if (event is MindMapModeChangedEvent) {
                    val fragment: NewNoteFragment<*> = context.fragment ?: return
                    val noteTitle = fragment.displayTitle ?: return
                    val mode = if ("mindmap".equals(event.mode, ignoreCase = true))
                        EditorMode.MIND
                    else
                        EditorMode.OUTLINE

                    AppUtils.saveMindMapMode(context.context!!, context.account, noteTitle, mode)
                }
            }
        }

    }
}
