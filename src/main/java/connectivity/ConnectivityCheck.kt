package connectivity

/** Tells whether the device can reach the network now. */
interface ConnectivityCheck {
    fun isOnline(): Boolean
}
