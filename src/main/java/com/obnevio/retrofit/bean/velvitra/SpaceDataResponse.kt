package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep

/** The sync reply for one space: a page of each of its parts that changed. */
@Keep
class SpaceDataResponse : CommonResponseBean() {
    var tombstoneList: TombstoneList? = null
    var noteList: NotesMetadataListBean? = null
    var notebookList: NoteBookListBean? = null
    var memberList: MemberListBean? = null

    @Keep
    class TombstoneList {
        var offset = 0
        var total = 0
        var tombstones: ArrayList<TombstoneProto>? = null
    }
}
