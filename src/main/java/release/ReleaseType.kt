package release

/** The kind of build: developer, CI, beta or public release. */
enum class ReleaseType {
    DEV,
    CI,
    BETA,
    PUBLIC;

    /** Developer, CI and beta builds are internal. */
    fun isInternalBuild(): Boolean = this != PUBLIC

    companion object {
        /** The release type of this build. */
        @JvmField
        val CURRENT = PUBLIC
    }
}
