/*
 * Declares the callbacks an implementer must provide for note events, one method per event class,
 * each taking that event object as its only argument. All fifteen methods are abstract, so an
 * implementation has to supply a body for every event type, even if some bodies do nothing.
 * Nothing here dispatches the events or fixes an order between them; that is decided by whoever
 * holds the listener and calls it, so an implementation should not assume one callback runs before
 * another.
 */
package app.noteevents

import com.evernote.android.ce.eldaren.AddExtractionEvent
import com.evernote.android.ce.eldaren.AddHighlightEvent
import com.evernote.android.ce.eldaren.AddMarkEvent
import com.evernote.android.ce.eldaren.CopyText
import com.evernote.android.ce.eldaren.DeleteHighlightEvent
import com.evernote.android.ce.eldaren.DeleteMarkEvent
import com.evernote.android.ce.eldaren.EditMarksEvent
import com.evernote.android.ce.eldaren.LaunchCommentEvent
import com.evernote.android.ce.eldaren.MarkPositionToListEvent
import com.evernote.android.ce.eldaren.NoteReadyEvent
import com.evernote.android.ce.eldaren.NoteSetUpDoneEvent
import com.evernote.android.ce.eldaren.PopoverDisplayEvent
import com.evernote.android.ce.eldaren.SaveHtmlEvent
import com.evernote.android.ce.eldaren.SummaryFeedbackEvent
import com.evernote.android.ce.eldaren.ViewAttachment

interface NoteEventListener {
    fun showPopover(popoverMsg: PopoverDisplayEvent)

    fun addMark(msg: AddMarkEvent)

    fun deleteMark(msg: DeleteMarkEvent)

    fun editMarks(event: EditMarksEvent)

    fun onNoteSetUpDone(eventNote: NoteSetUpDoneEvent)

    fun saveHtml(saveHtmlEvent: SaveHtmlEvent)

    fun viewAttachment(viewAttachment: ViewAttachment)

    fun copyText(msg: CopyText)

    fun deleteHighlight(deleteHighlightEvent: DeleteHighlightEvent)

    fun launchComment(launchCommentEvent: LaunchCommentEvent)

    fun addHighlight(addHightlightEvent: AddHighlightEvent)

    fun onNoteReady(eventNote: NoteReadyEvent)

    fun summaryFeedback(summaryFeedbackEvent: SummaryFeedbackEvent)

    fun addExtraction(addExtractionEvent: AddExtractionEvent)
    fun markPositionToList(event: MarkPositionToListEvent)
}
