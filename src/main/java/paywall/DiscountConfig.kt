package paywall

/** A paywall's discount, as remote config sets it under a paywall key (see [PayWallDiscounts]). */
object DiscountConfig {
    /** The localized discount text for [key], or "" for none (and for accounts other than free ones). */
    fun getMessage(key: String): String = PayWallDiscounts.getDiscountText(key)

    /** The offer source (promotion code) the upgrade screen is opened with for [key], or "". */
    fun getSource(key: String): String = PayWallDiscounts.getPromotionCode(key)
}
