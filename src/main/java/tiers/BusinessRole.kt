package tiers

/** The user's role in their business; [value] is the stored role number. */
enum class BusinessRole(val value: Int) {
    ADMIN(1)
}
