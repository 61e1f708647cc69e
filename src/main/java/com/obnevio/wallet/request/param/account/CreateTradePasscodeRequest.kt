package com.obnevio.wallet.request.param.account

import androidx.annotation.Keep

/** Body of the wallet's set-trade-passcode call: the new passcode, encrypted, and the sign of the verification before it. */
@Keep
class CreateTradePasscodeRequest {
    @JvmField
    var encryptedNewTradePasscode: String? = null
    @JvmField
    var sign: String? = null
}
