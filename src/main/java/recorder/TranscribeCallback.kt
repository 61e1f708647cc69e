package recorder

/**
 * Hears a real-time transcription: its start, each text update and its stop.
 */
interface TranscribeCallback {
    fun onTranscribeStart() {}

    fun onTextChanged(text: String?) {}

    fun onTranscribeStop() {}
}
