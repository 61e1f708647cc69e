package recorder

/**
 * Hears a real-time transcription: its start, each text update and its stop. The two real-time
 * controllers name these steps differently (onTranscribeStart/onTextChanged/onTranscribeStop and
 * onStarted/onTranscribing/onStopped); each pair defaults to the other, so implementing one set is enough.
 */
interface TranscribeCallback {
    fun onTranscribeStart() {}

    fun onTextChanged(text: String) {}

    fun onTranscribeStop() {}

    fun onStarted() = onTranscribeStart()

    fun onTranscribing(text: String) = onTextChanged(text)

    fun onStopped() = onTranscribeStop()
}
