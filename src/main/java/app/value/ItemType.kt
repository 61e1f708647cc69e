/*
 * Integer-coded item types, where findByValue returns the matching constant, or null for an
 * unknown or null code.
 */
package app.value

enum class ItemType(val value: Int) {
    NONE(0), UNKNOWN(1), CONTACT(2), SIZE(3);

    companion object {
        private val VALUE_MAP = ItemType.values().associateBy(ItemType::value)
        @JvmStatic
        fun findByValue(integer: Int?) = VALUE_MAP[integer]
    }
}
