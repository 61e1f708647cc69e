package tiers

/**
 * Account tier. [value] is the number the server and the intents carry; views index their tier
 * arrays by it (BASIC 1 .. PRO 5). PLUS_MINUS counts as basic.
 */
enum class ServiceLevel(val value: Int) {
    BASIC(1),
    PLUS(2),
    PREMIUM(3),
    BUSINESS(4),
    PRO(5),
    PLUS_MINUS(6);

    companion object {
        /** The level with this [value], or null. */
        @JvmStatic
        fun findByValue(value: Int): ServiceLevel? = entries.firstOrNull { it.value == value }
    }
}
