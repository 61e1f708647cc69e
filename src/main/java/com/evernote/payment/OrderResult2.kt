package com.evernote.payment

import androidx.annotation.Keep
import com.obnevio.wallet.request.reply.model.Order
import java.io.Serializable

/** A paid account order, as the finish screen shows it. */
@Keep
class OrderResult2 : Serializable {
    var orderId: String? = null
    var name: Name? = null
    var period: String? = null
    var orderDebit: String? = null
    var orderTotal: String? = null
    var isRecurring: Boolean = false

    /** The product name in both languages. */
    @Keep
    class Name : Serializable {
        var cn: String? = null
        var en: String? = null
    }

    companion object {
        /** The result of the wallet order [order]; the wallet reply names the order only. */
        @JvmStatic
        fun of(order: Order?, recurring: Boolean): OrderResult2 = OrderResult2().apply {
            orderId = order?.orderNumber
            name = Name()
            isRecurring = recurring
        }
    }
}
