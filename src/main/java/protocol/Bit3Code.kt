package protocol

/** Character 3 of a speech frame header: the kind of speech (pen or long speech). */
enum class Bit3Code(val value: String) {
    BIT3_PEN("P"),
    BIT3_LONG_SPEECH("L")
}
