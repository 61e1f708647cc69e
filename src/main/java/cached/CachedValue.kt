package cached

/** A value computed on first [get] and kept; a null result is not kept, so the next [get] computes again. */
abstract class CachedValue<T> {

    @Volatile
    private var value: T? = null

    protected abstract fun compute(): T?

    fun get(): T? {
        value?.let { return it }
        synchronized(this) {
            if (value == null) value = compute()
            return value
        }
    }

    /** Drops the kept value; the next [get] computes again. */
    fun clear() {
        value = null
    }
}
