package tiers

/** Whether a shared notebook is in the recipient's notebook list; [value] is its wire number. */
enum class RecipientStatus(val value: Int) {
    NOT_IN_MY_LIST(1),
    IN_MY_LIST(2),
    IN_MY_LIST_AND_DEFAULT_NOTEBOOK(3);

    companion object {
        @JvmStatic
        fun findByValue(value: Int): RecipientStatus? = entries.firstOrNull { it.value == value }
    }
}
