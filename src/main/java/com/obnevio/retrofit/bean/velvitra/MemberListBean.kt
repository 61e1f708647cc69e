package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep
import entity.SpaceMember

/** One page of a space's members; offset is where the next page starts, total the count of all. */
@Keep
class MemberListBean : CommonResponseBean() {
    var offset = 0
    var total = 0
    var members: ArrayList<MemberProto> = ArrayList()

    @Keep
    class MemberProto {
        var userId: String? = null
        var spaceId: String? = null
    }

    companion object {
        /** The stored form of [members]. */
        @JvmStatic
        fun toCoSpacceMember(members: List<MemberProto>): List<SpaceMember> = members.map { SpaceMember(it.userId, it.spaceId) }
    }
}
