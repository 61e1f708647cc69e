package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep
import com.obnevio.velvitra.bean.PayWalls
import com.obnevio.velvitra.bean.SpaceProto

/** The co-space list reply: the spaces, the personal usn and the notebook limits of each tier. */
@Keep
class SpaceBean : CommonResponseBean() {
    var space: ArrayList<SpaceProto> = ArrayList()
    var monolithUsn = 0
    var payWalls: PayWalls? = null
    var notebookLimit = 0
}
