package notestate

import com.evernote.ui.helper.NoteListAdapter

/**
 * The stored note as a draft save (NoteDraftJob) finds it: its guid, its update sequence number,
 * whether it holds changes not yet synced, and whose note it is (null when the caller gave none).
 */
class NoteState(
    val noteGuid: String,
    val usn: Int,
    val isDirty: Boolean,
    val ownerType: NoteListAdapter.NoteType?
)
