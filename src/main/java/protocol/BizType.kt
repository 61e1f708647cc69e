package protocol

/** Business a real-time speech session serves; [value] is the biz number the service takes. */
enum class BizType(val value: Int) {
    PEN(1),
    AUDIO_TRANSCRIPTION(2)
}
