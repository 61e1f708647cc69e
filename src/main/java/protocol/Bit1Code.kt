package protocol

/** Characters 1-2 of a speech frame header: the app's protocol mark. */
enum class Bit1Code(val value: String) {
    BIT_1_2_YX("YX")
}
