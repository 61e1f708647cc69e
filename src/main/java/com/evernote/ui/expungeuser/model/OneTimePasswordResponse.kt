package com.evernote.ui.expungeuser.model

import androidx.annotation.Keep

/**
 * The server's answer to a one-time code sent by SMS: [respCode] 200 on success, and the [code]
 * that the test service hands back.
 */
@Keep
class OneTimePasswordResponse {
    val code: String? = null
    val respCode: Int = 0
}
