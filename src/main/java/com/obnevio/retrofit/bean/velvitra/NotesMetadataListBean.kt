package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep
import model.CoSpaceNote

/** One page of a space's note metadata; offset is where the next page starts, total the count of all. */
@Keep
class NotesMetadataListBean : CommonResponseBean() {
    var offset = 0
    var total = 0
    var noteMetadata: ArrayList<NoteMetadata> = ArrayList()

    @Keep
    class NoteMetadata {
        var guid: String = ""
        var spaceId: String? = null
        /** The space notebook that holds the note. */
        var notebookGuid: String? = null
        var isActive: Boolean? = null
        var isDownloadable: Boolean? = null
    }

    companion object {
        @JvmStatic
        fun toVelviTraNote(notes: List<NoteMetadata>): List<CoSpaceNote> =
            notes.map { CoSpaceNote(it.guid, it.spaceId, it.isDownloadable, it.notebookGuid, it.isActive) }
    }
}
