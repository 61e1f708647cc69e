package tracking

/** Names of the properties sent with analytics events; [key] is the name on the wire. */
enum class AnalyticsKey(val key: String) {
    NOTE_ID("note_id"),
    USER_ID("user_id"),
    FONT_ID("font_id"),
    USER_CONTEXT("user_context"),
    MESSAGE_RECIPIENT("message_recipient"),
    MESSAGE_THREAD_TYPE("message_thread_type"),
    SHARED_CONTENT_PERMISSION("shared_content_permission");

    override fun toString(): String = key
}
