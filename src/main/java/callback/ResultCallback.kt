package callback

/**
 * Receives the result of an asynchronous call (an editor command's value, a query result).
 */
fun interface ResultCallback<T> {
    fun accept(result: T)
}
