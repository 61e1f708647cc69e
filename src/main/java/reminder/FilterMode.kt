package reminder

/** How reminders of a shared notebook reach this user; [value] is what the notebook row stores. */
enum class FilterMode(val value: Int) {
    NONE(0),
    NOTIFICATION(1),
    EMAIL_AND_NOTIFICATION(2);

    companion object {
        fun fromValue(value: Int): FilterMode? = entries.firstOrNull { it.value == value }
    }
}
