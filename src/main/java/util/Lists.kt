package util

/** Drops the last entry of the list, if any. */
fun <T> MutableList<T>.removeLastItem() {
    if (isNotEmpty()) removeAt(size - 1)
}
