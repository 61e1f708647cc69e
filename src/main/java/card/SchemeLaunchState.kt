package card

/** Remembers whether the app was last brought up by a scheme link (set before the launch activity starts). */
object SchemeLaunchState {
    @JvmField
    var launchedByScheme = false
}
