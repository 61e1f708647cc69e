package saving

/** Told the outcome of a save that was requested and ran later. */
fun interface SaveListener<T> {
    fun onSaveFinished(result: T)
}
