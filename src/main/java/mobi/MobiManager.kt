package mobi

/**
 * Start-up mark of the mobile-page (SVG) support that MobiHelper keeps the fetch flag for. It
 * holds no state beyond the mark: the flag itself is read and cleared by the application later
 * in the same start-up.
 */
object MobiManager {

    @JvmStatic
    @Volatile
    var isInitialized = false
        private set

    @JvmStatic
    fun init() {
        isInitialized = true
    }
}
