package clipflow

/** Where in the app a clip was started. */
enum class ClipEntryPoint {
    NOTE
}
