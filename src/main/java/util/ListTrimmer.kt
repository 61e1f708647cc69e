package util

/** Trims newest-first history lists. */
object ListTrimmer {
    /** Drops the oldest (last) entry, if any. */
    @JvmStatic
    fun <T> removeOldest(list: MutableList<T>) {
        if (list.isNotEmpty()) list.removeAt(list.size - 1)
    }
}
