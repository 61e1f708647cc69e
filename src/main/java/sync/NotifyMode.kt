package sync

/**
 * Offline mode of a notebook (the sync_mode column: NONE, META, ALL, REVOKED, NEVER) and reminder
 * notice settings (NONE, NOTIFICATION, EMAIL_AND_NOTIFICATION); [value] is the stored number.
 */
enum class NotifyMode(val value: Int) {
    NONE(0),
    META(1),
    ALL(2),
    REVOKED(3),
    NEVER(4),
    NOTIFICATION(5),
    EMAIL_AND_NOTIFICATION(6);

    companion object {
        fun fromValue(value: Int): NotifyMode? = entries.firstOrNull { it.value == value }
    }
}
