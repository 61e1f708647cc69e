package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep
import entity.VelviTra
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.velvitra.bean.SpaceProto

/** The co-space list reply: the spaces, the personal usn and the notebook limits of each tier. */
@Keep
class SpaceBean : CommonResponseBean() {
    var space: ArrayList<SpaceProto> = ArrayList()
    var monolithUsn = 0
    var payWalls: PayWalls? = null
    var notebookLimit = 0

    companion object {
        /** The stored form of space [proto]. */
        @JvmStatic
        fun toVelviTra(proto: SpaceProto): VelviTra = VelviTra(proto.guid, proto.ownerId, proto.isActive ?: true,
            proto.name, proto.createTime, proto.updateTime)

        /** The stored form of every space in [bean]. */
        @JvmStatic
        fun toVelviTraList(bean: SpaceBean): List<VelviTra> = bean.space.map { toVelviTra(it) }
    }
}
