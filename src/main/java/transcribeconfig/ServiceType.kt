package transcribeconfig

/** Kind of speech service a transcription session uses; [value] is its number. */
enum class ServiceType(val value: Int) {
    AUDIO_REAL_TIME(1)
}
