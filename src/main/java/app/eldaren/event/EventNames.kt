/*
 * Ties each event class to the string id that names it in messages, and lets code look that id up
 * from a class. The private map is the single table: getMessageIds hands it to EldarenEvent, whose
 * companion keeps its keys, and EventParser inverts it to turn an incoming name back into a class.
 * A class outside the table has no id.
 */
package app.eldaren.event

import com.evernote.android.ce.eldaren.AddExtractionEvent
import com.evernote.android.ce.eldaren.AddHighlightEvent
import com.evernote.android.ce.eldaren.AddMarkEvent
import com.evernote.android.ce.eldaren.CopyText
import com.evernote.android.ce.eldaren.DeleteHighlightEvent
import com.evernote.android.ce.eldaren.DeleteMarkEvent
import com.evernote.android.ce.eldaren.HeatMapMoveEvent
import com.evernote.android.ce.eldaren.LaunchCommentEvent
import com.evernote.android.ce.eldaren.MarkPositionToListEvent
import com.evernote.android.ce.eldaren.NoteReadyEvent
import com.evernote.android.ce.eldaren.NoteSetUpDoneEvent
import com.evernote.android.ce.eldaren.OnContentStatusChangeEvent
import com.evernote.android.ce.eldaren.OnReadyEvent
import com.evernote.android.ce.eldaren.PopoverDisplayEvent
import com.evernote.android.ce.eldaren.SaveHtmlEvent
import com.evernote.android.ce.eldaren.SetToolbarStatusEvent
import com.evernote.android.ce.eldaren.ShowOptionEvent
import com.evernote.android.ce.eldaren.SummaryFeedbackEvent
import com.evernote.android.ce.eldaren.TagsUpdatedEvent
import com.evernote.android.ce.eldaren.ViewAttachment

/**
 * Keys are event classes and values are message names. Each name must stay unique, because
 * EventParser builds its name-to-class lookup from these pairs, and a repeated name would leave
 * only the later class reachable.
 */
private val MESSAGE_IDS = mapOf<Class<out EldarenEvent>, String>(
    OnReadyEvent::class.java to "ready",
    NoteReadyEvent::class.java to "noteReady",
    LaunchCommentEvent::class.java to "launchMark",
    AddExtractionEvent::class.java to "addExtraction",
    MarkPositionToListEvent::class.java to "markPositionToList",
    AddHighlightEvent::class.java to "addHighlight",
    AddMarkEvent::class.java to "addMark",
    DeleteHighlightEvent::class.java to "deleteHighlight",
    DeleteMarkEvent::class.java to "deleteMark",
    SaveHtmlEvent::class.java to "saveCurrentHtml",
    SummaryFeedbackEvent::class.java to "summaryFeedback",
    NoteSetUpDoneEvent::class.java to "noteSetupDone",
    PopoverDisplayEvent::class.java to "popoverDisplay",
    TagsUpdatedEvent::class.java to "tagsUpdated",
    HeatMapMoveEvent::class.java to "chart_move",
    CopyText::class.java to "copyText",
    ShowOptionEvent::class.java to "showOptions",
    OnContentStatusChangeEvent::class.java to "onContentStatusChange",
    SetToolbarStatusEvent::class.java to "setToolbarStatus",
    CopyText::class.java to "copyText",
    ViewAttachment::class.java to "viewAttachment"
)

/**
 * Returns the map itself. Its keys become EldarenEvent.subClasses.
 */
fun getMessageIds(): Map<Class<out EldarenEvent>, String> = MESSAGE_IDS

/**
 * Looks the receiving class up in the table. For example, OnReadyEvent::class.java gives "ready",
 * while a class with no entry throws NotImplementedError instead of returning a default.
 */
fun <T : EldarenEvent> Class<T>.messageId(): String = MESSAGE_IDS[this] ?: throw NotImplementedError()
