/*
 * Callbacks from the quick-note editor, one per event type: ready, tags updated, content status
 * changed and toolbar status. Each takes the editor's event object unchanged.
 */
package listener

import com.evernote.android.ce.eldaren.OnContentStatusChangeEvent
import com.evernote.android.ce.eldaren.OnReadyEvent
import com.evernote.android.ce.eldaren.SetToolbarStatusEvent
import com.evernote.android.ce.eldaren.TagsUpdatedEvent

/** The quick-note screen told of its editor's events. */
interface QuickNoteListener {
    fun onReady(event: OnReadyEvent)

    fun onTagsUpdated(event: TagsUpdatedEvent)

    fun onContentStatusChanged(event: OnContentStatusChangeEvent)

    fun onToolbarStatus(event: SetToolbarStatusEvent)
}
