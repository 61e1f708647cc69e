package eldaren.model

/**
 * State of a request a view model posts: under way, done, or failed.
 */
enum class LoadState2 {
    LOADING,
    SUCCESS,
    FAILED
}
