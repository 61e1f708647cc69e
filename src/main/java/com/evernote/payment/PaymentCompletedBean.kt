package com.evernote.payment

/**
 * Posted (sticky) on the RxBus when a payment finished: whether it [success]ed, and the [error]
 * message when it did not.
 */
data class PaymentCompletedBean(
        val success: Boolean = false,
        val error: String? = null
)
