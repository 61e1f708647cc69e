package recording

/**
 * State of a recording session; IDLE when none is running. [status] is the number the recording
 * panel compares (1 idle, 2 recording, 3 paused).
 */
enum class RecordingState(val status: Int) {
    IDLE(1),
    RECORDING(2),
    PAUSED(3)
}
