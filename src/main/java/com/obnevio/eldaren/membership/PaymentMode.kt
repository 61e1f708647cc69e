/*
 * Payment channel codes, numbered 0 through 5 in declaration order.
 */
package com.obnevio.eldaren.membership

enum class PaymentMode(val value: Int) {
    NONE_PAYMENT(0),
    ALIPAY(1),
    WXPAY(2),
    ITUNES(3),
    BALANCE(4),
    PRESENT_MODE(5),
}
