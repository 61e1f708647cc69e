package dispatch

/** Told when a started job (a transcription) actually begins. */
interface StartCallback {
    fun onStart()
}
