package com.obnevio.supernote.comment.viewmodel

import tracking.AnalyticsKey

/**
 * Analytics parameters pre-filled with the note id of the given view model.
 */
class NoteIdKeyedMap internal constructor(model:CommentViewModel) : HashMap<AnalyticsKey, String>() {
    /**
     * The note id entry is present from construction; callers add the remaining keys.
     */
    init {
        put(AnalyticsKey.NOTE_ID, CommentViewModel.getNoteGuid(model) ?: "")
    }
}
