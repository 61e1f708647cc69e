package recording

/** State of a real-time recording session; IDLE when none is running. */
enum class RecordingState {
    IDLE
}
