/*
 * Builds a one-entry analytics map with the share dialog's note guid under NOTE_ID; a null guid is
 * replaced rather than stored.
 */
package com.obnevio.supernote.comment.dialog

import tracking.AnalyticsKey

@Suppress("FunctionName")
internal fun NoteIdMap(dialog: ShareToMentionMembersDialog): HashMap<AnalyticsKey, String> {
    return object : HashMap<AnalyticsKey, String>() {
        init {
            put(AnalyticsKey.NOTE_ID, dialog.viewModel.sharedNoteGuid ?: "")
        }
    }
}
