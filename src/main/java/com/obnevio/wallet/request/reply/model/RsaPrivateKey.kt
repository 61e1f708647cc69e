package com.obnevio.wallet.request.reply.model

import androidx.annotation.Keep

/** The wallet server's RSA key (Base64 X.509) that trade passcodes are encrypted with, and until when it holds. */
@Keep
class RsaPrivateKey {
    @JvmField
    var publicKey: String? = null
    @JvmField
    var expireTime: Long = 0
}
