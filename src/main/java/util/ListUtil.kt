package util

/** Null-safe checks of collections. */
object ListUtil {
    @JvmStatic
    fun isEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
