package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep
import com.obnevio.velvitra.bean.SpaceProto

/** A reply that changes one space: the space itself and whatever of its parts changed with it. */
@Keep
class UpdateDataBean : CommonResponseBean() {
    var space: SpaceProto? = null
    var notebooks: ArrayList<NoteBookListBean.NotebookProto>? = null
    var notes: ArrayList<NotesMetadataListBean.NoteMetadata>? = null
    var members: ArrayList<MemberListBean.MemberProto>? = null
    var tombstones: ArrayList<TombstoneProto>? = null
}
