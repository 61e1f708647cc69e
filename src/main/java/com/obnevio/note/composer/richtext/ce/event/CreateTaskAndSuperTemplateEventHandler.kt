/*
 * Opens the template gallery when the editor asks for super note templates, logging a tracking
 * event first. With kind 0 the handler accepts task-created events instead, and with any other
 * kind it accepts template requests.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CreateTaskSuccessEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.tracker.Tracker
import com.evernote.ui.templates.gallery.TemplateGalleryActivity

/**
 * 创建任务成功，打开 超信笔记模版，
 *
 */
class CreateTaskAndSuperTemplateEventHandler(
    private val kind: Int
) : CeEventHandler {
    override fun accepts(event: CeEvent): Boolean {
        return when (kind) {
            0 -> event is CreateTaskSuccessEvent
            else -> event is OpenSuperTemplateEvent
        }
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        when (kind) {
            0 -> {}
            else -> {
                if (event is OpenSuperTemplateEvent) {
                    // The tracking call is wrapped so that a failure there cannot stop the gallery
                    // from opening.
                    runCatching {
                        Tracker.trackEvent("s_Templates", "click_yx_templates_entrance", "click_uno_nullnote", null)
                    }
                    // A null fragment throws here and the router logs it; a null title or notebook
                    // guid is passed on as an empty string.
                    val fragment = context.fragment!!
                    TemplateGalleryActivity.launch(
                        fragment, fragment.displayTitle ?: "", fragment.notebookGuid ?: "",
                        fragment.autoTitle, fragment.highlightingAttachFileFlow,
                        fragment.isPostIt, true, fragment.isLinked
                    )
                }
            }
        }
    }
}
