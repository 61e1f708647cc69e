package bits

object FlagUtils {

    /** [value] with the bits of [flag] set. */
    @JvmStatic
    fun addFlag(value: Int, flag: Int): Int = value or flag
}
