package chat

/**
 * Result of a document AI chat request, by the status code of its response; it is also the error
 * state the chat screen shows (see [ChatErrorType]). Codes without an entry read as UNKNOWN.
 */
enum class ResultStatus(val code: Int) {
    SUCCESS(0),
    UNKNOWN(-1),
    AUDIT_FAILED(1001),
    CHARACTER_LIMIT_EXCEEDED(1002),
    PAGE_LIMIT_EXCEEDED(1003),
    SUMMARY_EMPTY(1004),
    EXCEED_HIGH_RISK_REQUEST_LIMIT(1005),
    EXCEED_REQUEST_LIMIT(1006);

    companion object {
        @JvmStatic
        fun fromCode(code: Int): ResultStatus = entries.firstOrNull { it.code == code } ?: UNKNOWN
    }
}
