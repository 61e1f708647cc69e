package payment

/** How an order is paid; [payType] is the number the payment server takes for it. */
enum class PayChannel(private val type: Int) {
    ALIPAY_APP(1),
    WXPAY_APP(2),
    ALIPAY_APP_RECURRING(3),
    WXPAY_APP_RECURRING(4),
    BALANCE_NON_ITUNES(5),
    BALANCE_PAY_WITH_ALIPAY_APP_SIGN(6),
    WXPAY_PAY_WITH_WXAPY_APP_SIGN(7);

    fun payType(): Int = type

    companion object {
        @JvmStatic
        fun fromPayType(payType: Int): PayChannel? = entries.firstOrNull { it.type == payType }
    }
}
