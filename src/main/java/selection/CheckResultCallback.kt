package selection

/** Told whether a check (or select) of an album file was accepted. */
fun interface CheckResultCallback {
    fun onResult(accepted: Boolean)
}
