package protocol

/** Character 4 of a speech frame header: first or last frame of a stream. */
enum class Bit4Code(val value: String) {
    BIT4_BEGIN("B"),
    BIT4_END("E")
}
