package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep

/** The invite link of a space, as the server answers it. */
@Keep
class ShareLinkResponseBean : CommonResponseBean() {
    var shareLink: String? = null
}
