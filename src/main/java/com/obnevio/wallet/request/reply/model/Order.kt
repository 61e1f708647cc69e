package com.obnevio.wallet.request.reply.model

import androidx.annotation.Keep
import payment.PayChannel

/** An order as the wallet server replies it; handed to PaymentCallback.onPayed once it is paid. */
@Keep
class Order {
    var orderNumber: String? = null
    var offerCode: String? = null
    var payType: PayChannel? = null
    /** The server's state of the order: "PAID" once it is paid. */
    var status: String? = null

    val isPaid: Boolean
        get() = "PAID" == status
}
