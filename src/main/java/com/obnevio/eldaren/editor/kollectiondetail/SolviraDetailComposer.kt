/*
 * Drives the solvira-detail page through the noteEditor bridge. Events from the page are matched
 * by type and passed to the one registered NoteEventListener, and moveToMarkPosition and
 * queryAllMarks send commands back to the page. Events that arrive before setListener is called
 * are dropped, except that a NoteReadyEvent still reaches the bridge's handleReadyEvent.
 */
package com.obnevio.eldaren.editor.kollectiondetail

import android.content.Context
import android.util.AttributeSet
import com.evernote.android.ce.eldaren.AddExtractionEvent
import com.evernote.android.ce.eldaren.AddHighlightEvent
import com.evernote.android.ce.eldaren.AddMarkEvent
import com.evernote.android.ce.eldaren.CopyText
import com.evernote.android.ce.eldaren.DeleteHighlightEvent
import com.evernote.android.ce.eldaren.DeleteMarkEvent
import com.evernote.android.ce.eldaren.EditMarksEvent
import com.evernote.android.ce.eldaren.LaunchCommentEvent
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.evernote.android.ce.eldaren.MarkPositionToListEvent
import com.evernote.android.ce.eldaren.NoteReadyEvent
import com.evernote.android.ce.eldaren.NoteSetUpDoneEvent
import com.evernote.android.ce.eldaren.PopoverDisplayEvent
import com.evernote.android.ce.eldaren.SaveHtmlEvent
import com.evernote.android.ce.eldaren.SummaryFeedbackEvent
import com.evernote.android.ce.eldaren.ViewAttachment
import com.google.gson.Gson
import com.obnevio.eldaren.editor.BaseEldarenComposer
import com.obnevio.eldaren.editor.EldarenRichTextCommands
import com.obnevio.eldaren.editor.MarkPositionToNoteBean
import component.ComponentRegistry
import composer.ComposerType
import app.eldaren.event.EldarenEvent
import app.noteevents.NoteEventListener

/**
 * Hosts the solvira-detail editor page and forwards its bridge events to a single
 * NoteEventListener.
 */
class SolviraDetailComposer : BaseEldarenComposer {

    companion object {
        const val defaultIndex = 0
    }

    private var listener: NoteEventListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        // Injection runs on every construction, including through the one-argument constructor,
        // which delegates here.
        ComponentRegistry
                .getComponent(context, SolviraDetailComposerComponent::class.java)
                .inject(this)
    }

    override fun getBridgeName(): String {
        return "noteEditor"
    }

    override fun createEditorConfig(): ComposerType {
        return ComposerType.ELDAREN_DETAIL
    }

    override fun onEditorEvent(event: EldarenEvent) {
        // Event types not matched below fall into the empty else branch and are ignored.
        when (event) {
            is NoteReadyEvent -> {
                // The bridge is told first, and this runs even when no listener is set.
                javaScriptBridge.handleReadyEvent()
                listener?.onNoteReady(event)
            }
            is LaunchCommentEvent -> listener?.launchComment(event)
            is AddExtractionEvent -> listener?.addExtraction(event)
            is MarkPositionToListEvent -> listener?.markPositionToList(event)
            is AddHighlightEvent -> listener?.addHighlight(event)
            is DeleteHighlightEvent -> listener?.deleteHighlight(event)
            is DeleteMarkEvent -> listener?.deleteMark(event)
            is AddMarkEvent -> listener?.addMark(event)
            is EditMarksEvent -> listener?.editMarks(event)
            is SaveHtmlEvent -> listener?.saveHtml(event)
            is SummaryFeedbackEvent -> listener?.summaryFeedback(event)
            is NoteSetUpDoneEvent -> listener?.onNoteSetUpDone(event)
            is PopoverDisplayEvent -> listener?.showPopover(event)
            is CopyText -> listener?.copyText(event)
            is ViewAttachment -> listener?.viewAttachment(event)
            else -> {
            }
        }
    }

    fun moveToMarkPosition(item: MarkOfNoteBean) {
        // Sends the mark's id, serialized selection and lang with the MOVE_TO_MARK_POSITION
        // command.
        execCommand(EldarenRichTextCommands.EditorCommand.MOVE_TO_MARK_POSITION,
                MarkPositionToNoteBean(item.id, item.serializeSelection, item.lang))
    }

    fun queryAllMarks(callback: (ArrayList<MarkOfNoteBean>) -> Unit) {
        // The result arrives later through the lambda rather than as a return value, so callers
        // must continue inside callback.
        javaScriptBridge.queryCommandValue(EldarenRichTextCommands.EditorCommand.GET_ALL_MARKS, null) { result ->
            val json = result as String? ?: ""
            if (json.isNotEmpty() && json != "[]" && json != "undefined") {
                // The TypeToken subclass keeps the full generic type, which a plain ArrayList
                // class literal would lose to erasure.
                val markListType = MarkListTypeToken().type
                val marks = Gson().fromJson<ArrayList<MarkOfNoteBean>>(json, markListType)
                // fromJson returns null for the JSON literal null, and the elvis turns that into
                // an empty list. Malformed JSON throws from fromJson, and callback is then not
                // called.
                callback(marks ?: arrayListOf())
            } else {
                callback(arrayListOf())
            }
        }
    }

    fun setListener(listener: NoteEventListener) {
        // Only one listener is held, so a later call replaces the earlier one.
        this.listener = listener
    }
}
