package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep
import entity.VelviTraNotebook

/** One page of a space's notebooks; offset is where the next page starts, total the count of all. */
@Keep
class NoteBookListBean : CommonResponseBean() {
    var offset = 0
    var total = 0
    var notebooks: ArrayList<NotebookProto> = ArrayList()

    @Keep
    class NotebookProto {
        var guid: String? = null
        var spaceId: String? = null
        var name: String? = null
    }

    companion object {
        /** The stored form of [notebooks]. */
        @JvmStatic
        fun toVelviTraNoteBookList(notebooks: List<NotebookProto>): List<VelviTraNotebook> =
            notebooks.map { VelviTraNotebook(it.guid, it.spaceId, it.name) }
    }
}
