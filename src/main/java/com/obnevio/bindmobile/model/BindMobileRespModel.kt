package com.obnevio.bindmobile.model

import androidx.annotation.Keep

/** The server's answer to binding a mobile number: success, or the errors (each with its code). */
@Keep
class BindMobileRespModel {
    val success: Boolean = false
    val errors: List<ErrorModel>? = null

    @Keep
    class ErrorModel {
        val code: String? = null
        val message: String? = null
    }
}
