package utils

/** Editor style values of the formatting bar. */
object HighlightColorUtils {
    /** The colour of the editor's highlight value (CSS colour text). */
    @JvmStatic
    fun parseHighlightColor(value: String): Int = value.parseColorInt()
}
