package tiers

/** How a sharing recipient is reached: as an app user, by email or by SMS; [value] is its wire number. */
enum class ContactType(val value: Int) {
    EVERNOTE(1),
    SMS(2),
    EMAIL(4);

    companion object {
        @JvmStatic
        fun findByValue(value: Int): ContactType? = entries.firstOrNull { it.value == value }
    }
}
