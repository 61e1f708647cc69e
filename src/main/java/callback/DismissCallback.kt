package callback

/** Told when a dialog or card closes. */
fun interface DismissCallback {
    fun onDismiss()
}
