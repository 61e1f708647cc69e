package codes

/**
 * Helpers for enums kept as int codes: a constant's code is its ordinal + 1, so an enum of n
 * constants has the codes 1..n.
 */
object ActionCodes {

    /**
     * Library view modes, numbered as the library uses them: VIEW_LIST (1) lays out the grid cells
     * on the grid layout, VIEW_GRID (2) the full-width rows on the linear layout.
     */
    const val VIEW_LIST = 1
    const val VIEW_GRID = 2

    /** The codes of an enum of [count] constants: 1..count. */
    @JvmStatic
    fun values(count: Int): IntArray = IntArray(count) { it + 1 }

    /** The ordinal of a code; 0 (no constant) throws, as a null enum would. */
    @JvmStatic
    fun ordinal(code: Int): Int {
        if (code == 0) throw NullPointerException()
        return code - 1
    }

    /** The constant with this code. */
    @JvmStatic
    fun fromCode(code: Int): Int = code

    @JvmStatic
    fun getCode(code: Int): Int = code

    @JvmStatic
    fun fromLevel(code: Int): Int = code

    @JvmStatic
    fun of(code: Int): Int = code

    @JvmStatic
    fun code(code: Int): Int = code

    @JvmStatic
    fun codeOf(code: Int): Int = code

    @JvmStatic
    fun getValue(code: Int): Int = code

    /** Whether the bit [flag] is set in [flags]. */
    @JvmStatic
    fun isSet(flag: Int, flags: Int): Boolean = flags and flag == flag
}
