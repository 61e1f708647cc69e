package com.obnevio.wallet.request.reply.model

import androidx.annotation.Keep

/** A wallet's balance in cents, and the client of its last payment. */
@Keep
class BalanceInfo {
    @JvmField
    var totalBalanceInCents: Long = 0
    @JvmField
    var nonITunesBalanceInCents: Long = 0
    @JvmField
    var previousPayClient: ClientType = ClientType.UNDEFINED
}
