package functional

/** A value that may be absent: [of] holds one, [empty] holds none. */
class Maybe<T : Any> private constructor(private val value: T?) {

    fun isPresent(): Boolean = value != null

    /** The value; throws NoSuchElementException when there is none. */
    fun get(): T = value ?: throw NoSuchElementException("No value present")

    companion object {
        @JvmStatic
        fun <T : Any> of(value: T): Maybe<T> = Maybe(value)

        @JvmStatic
        fun <T : Any> empty(): Maybe<T> = Maybe(null)
    }
}
