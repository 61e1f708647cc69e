package com.obnevio.wallet.request.reply.model

import androidx.annotation.Keep

/** An order as the wallet server replies it; handed to PaymentCallback.onPayed once it is paid. */
@Keep
class Order
