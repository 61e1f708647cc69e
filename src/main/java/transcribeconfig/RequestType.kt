package transcribeconfig

/** Who a transcription request is made for; [value] is the requestType the service takes. */
enum class RequestType(val value: Int) {
    YX(1)
}
