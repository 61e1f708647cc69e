package com.evernote.payment

/** Ties the tier payment page's logic to its fragment. */
class NewPaymentPresenter(val fragment: NewPaymentFragment)
