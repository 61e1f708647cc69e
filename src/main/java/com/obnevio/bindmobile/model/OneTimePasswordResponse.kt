package com.obnevio.bindmobile.model

import androidx.annotation.Keep

/**
 * The server's answer to sending a one-time password by SMS: success (with the [code] the test
 * service hands back), or the errors, such as "otp.too.often.error".
 */
@Keep
class OneTimePasswordResponse {
    val success: Boolean = false
    val code: String? = null
    val errors: List<BindMobileRespModel.ErrorModel>? = null
}
