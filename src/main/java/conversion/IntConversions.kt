package conversion

object IntConversions {

    /** A stored int flag as a boolean: any value but 0 is true. */
    @JvmStatic
    fun toBoolean(value: Int): Boolean = value != 0
}
