package com.evernote.ui.new_tier

/**
 * How the user pays for a purchase.
 */
enum class PaymentWay {
    ALI_PAY,
    WX_PAY,
    BALANCE_PAY,
    UNKNOWN
}
