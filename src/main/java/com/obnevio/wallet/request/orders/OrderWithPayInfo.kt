package com.obnevio.wallet.request.orders

import androidx.annotation.Keep
import com.obnevio.wallet.request.reply.model.Order

/**
 * Reply of the wallet's pay call: the order and what the pay channel's SDK takes to pay it (a JSON
 * text: WeChat's pay parameters, or Alipay's order string).
 */
@Keep
class OrderWithPayInfo {
    var order: Order? = null
    var payInfo: String? = null
}
