package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep

/** The join permission type of a space, as the server answers it. */
@Keep
class JoinPermissionResponseBean : CommonResponseBean() {
    var joinPermission = 0
}
