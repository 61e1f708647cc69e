/*
 * Opens the mind map block editor for the block behind a MindMapBlockMenuEvent. The event's
 * outline flag picks both the editor mode and the mode string used in default data. When the event
 * has no ENML, a minimal note is built with the JSON in a hidden center element. Outline mode
 * opens the editor only when AppUtils.hasOutlineFeature() is true and shows a paywall otherwise,
 * while mind map mode always opens it. All of this runs inside runCatching, so a failure is logged
 * rather than thrown.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.Evernote
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.eldaren.R
import com.obnevio.mindmap.EditorMode
import com.obnevio.mindmap.MindMapMode
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.outline.ui.MindMapBlockEditorFragment
import logging.Logger2 as Logger
import tracking.EventTracker
import app.util.AppUtils

object MindMapOptionAction : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent,
        clickListener: ((String) -> Unit)?
    ) {
        val blockMenuEvent = event as? MindMapBlockMenuEvent ?: return
        // Requires a fragment attached to an activity. This also lets the compiler treat fragment
        // as non-null below.
        if (fragment?.isAttachedToActivity != true) return
        val editorMode = if (blockMenuEvent.outlineModeEnabled) EditorMode.OUTLINE else EditorMode.MIND
        val mode = if (blockMenuEvent.outlineModeEnabled) {
            MindMapMode.OUTLINE
        } else {
            MindMapMode.MINDMAP
        }.value
        runCatching {
            // If the activity is not an EvernoteFragmentActivity, the cast throws and runCatching
            // logs the failure.
            val activity = fragment.requireActivity() as EvernoteFragmentActivity
            // Empty mind map block: the JSON data sits in a hidden center tag of the ENML
            val info = blockMenuEvent.enml ?: run {
                // The name comes from R.string.untitled_mindmap. The mode is the value chosen
                // above; for example, an outline flag of false gives MindMapMode.MINDMAP's value.
                val jsonData = """
                    {"id":"1","name":"${Evernote.getAppContext().getString(R.string.untitled_mindmap)}",
                    "mode":"$mode","module":true
                    }
                """.trimIndent()
                """
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>$jsonData</center>
             </en-note>
            """.trimIndent()
            }
            val noteGuid = fragment.getNoteGuid()
            when (editorMode) {
                EditorMode.OUTLINE -> {
                    if (AppUtils.hasOutlineFeature()) {
                        // The pending attachment is set to the block hash before the editor opens.
                        // On the paywall path it is not touched.
                        fragment.setPendingAttachment(blockMenuEvent.hash)
                        MindMapBlockEditorFragment.openEditor(activity, EditorMode.OUTLINE, false, info, noteGuid)
                    } else {
                        fragment.showPaywall("outline")
                    }
                }
                else -> {
                    fragment.setPendingAttachment(blockMenuEvent.hash)
                    MindMapBlockEditorFragment.openEditor(activity, editorMode, false, info, noteGuid)
                }
            }
            // Tracking fires after either branch, even when the paywall was shown instead of the
            // editor.
            EventTracker.trackDisplayModeEvent(
                if (blockMenuEvent.outlineModeEnabled) MindMapMode.OUTLINE else MindMapMode.MINDMAP,
                "note_editor_hover",
                "tab_with_editor",
                fragment.getNoteGuid()
            )
        }.onFailure {
            // Logs only if level 6 is loggable. A null exception message is logged as the text
            // "null".
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, it.message.toString())
            }
        }
    }
}
