package card

/** Remembers whether the app was last brought up by a scheme link (set before the launch activity starts). */
object CardMessageHandler {
    @JvmField
    var launchedByScheme = false
}
