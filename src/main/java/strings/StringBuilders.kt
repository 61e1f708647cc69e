package strings

/** Starts of string builders for log lines and preference keys. */
object StringBuilders {
    /** A builder holding [s]. */
    @JvmStatic
    fun startWith(s: String?): StringBuilder = StringBuilder().append(s)

    /** A builder holding [s] followed by [separator], for a key that gets a suffix. */
    @JvmStatic
    fun of(s: String?, separator: Char): StringBuilder = startWith(s).append(separator)
}
