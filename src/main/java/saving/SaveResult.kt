package saving

/**
 * What a save request answers at once: [pending] when the save runs later and its outcome reaches
 * the request's [SaveListener].
 */
class SaveResult<T> private constructor(val isPending: Boolean) {
    companion object {
        @JvmStatic
        fun <T> pending(): SaveResult<T> = SaveResult(true)
    }
}
