package com.evernote.payment

/** Posted on the bus when a tier payment ends; [code] and [message] tell a failure. */
class PaymentResultEvent(val success: Boolean, val code: String?, val message: String?)
