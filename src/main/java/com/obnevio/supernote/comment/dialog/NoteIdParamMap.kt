/*
 * Builds an analytics parameter map holding the dialog's note GUID under NOTE_ID, or an empty
 * string when the GUID is null.
 */
package com.obnevio.supernote.comment.dialog

import tracking.AnalyticsKey

class NoteIdParamMap constructor(dialog: MentionListDialog) :
    HashMap<AnalyticsKey, String>() {

    init {
        put(AnalyticsKey.NOTE_ID, MentionListDialog.mentionListViewModelOf(dialog).noteGuid ?: "")
    }
}
