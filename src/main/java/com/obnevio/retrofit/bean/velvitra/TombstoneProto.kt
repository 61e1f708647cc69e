package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep

/** A removed part of a space; type 1 space, 2 notebook, 3 note, 4 member. */
@Keep
class TombstoneProto {
    var type = 0
    var guid: String? = null
    var spaceId: String? = null
}
