package com.obnevio.retrofit.bean.velvitra

import androidx.annotation.Keep

/** One user to invite into a space, by user id, phone or email, with the role to give. */
@Keep
class InviteUserInfoBean {
    var requestUserId: String? = null
    var phone: String? = null
    var email: String? = null
    var role = 0
}
