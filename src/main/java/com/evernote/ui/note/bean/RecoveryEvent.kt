package com.evernote.ui.note.bean

import com.evernote.note.composer.draft.DraftResource

/**
 * Posted on the bus when the user restores a history version: its ENML content, the version and
 * the resources it needs.
 */
data class RecoveryEvent(
    val content: String?,
    val noteVersion: NoteVersion?,
    val resources: ArrayList<DraftResource>?
)
