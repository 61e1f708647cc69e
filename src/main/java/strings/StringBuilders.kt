package strings

/** Starts of string builders for log lines and preference keys. */
object StringBuilders {
    /** A builder holding [s]. */
    @JvmStatic
    fun startWith(s: String?): StringBuilder = StringBuilder().append(s)

    @JvmStatic
    fun start(s: String?): StringBuilder = startWith(s)

    @JvmStatic
    fun newBuilder(s: String?): StringBuilder = startWith(s)

    /** A builder holding [s] followed by [separator], for a key that gets a suffix. */
    @JvmStatic
    fun of(s: String?, separator: Char): StringBuilder = startWith(s).append(separator)

    @JvmStatic
    fun of(s: String?): StringBuilder = startWith(s)

    @JvmStatic
    fun prefixed(s: String?, separator: Char): StringBuilder = of(s, separator)
}
