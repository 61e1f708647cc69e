package o8

/** A notification analytics event: category, action and label, with the time it refers to. */
data class NotificationEvent(val category: String, val action: String, val label: String, val time: Long)
