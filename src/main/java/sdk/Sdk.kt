package sdk

/** Holds the SDK configuration the application set at start; each [init] replaces it. */
object Sdk {

    @Volatile
    @JvmStatic
    var config: SdkConfig? = null
        private set

    @JvmStatic
    fun init(config: SdkConfig) {
        this.config = config
    }
}
