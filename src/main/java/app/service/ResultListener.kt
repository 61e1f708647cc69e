package app.service

/** A connection service that sends text messages to its server. */
interface ResultListener {
    fun sendMessage(msg: String)

    /** The server's answer to a request; a service that gets none keeps this default. */
    fun onResult(result: String?) {}
}
