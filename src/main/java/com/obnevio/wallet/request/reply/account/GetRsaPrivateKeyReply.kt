package com.obnevio.wallet.request.reply.account

import androidx.annotation.Keep
import com.obnevio.wallet.request.reply.model.RsaPrivateKey

/** Reply of the wallet's RSA key call. */
@Keep
class GetRsaPrivateKeyReply {
    @JvmField
    var rsakey: RsaPrivateKey? = null
}
