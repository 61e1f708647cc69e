package app.service

/** A connection service that sends text messages to its server. */
interface ResultListener {
    fun sendMessage(msg: String)
}
