package com.obnevio.wallet.request.orders

import androidx.annotation.Keep
import com.obnevio.wallet.request.reply.model.Order

/** Reply of the wallet's create-order and order-status calls. */
@Keep
class OrderResult {
    var order: Order? = null
}
