package convert

/** Outcome of converting a note to rich text, by the code the editor reports. */
enum class ConvertResult(val code: Int) {
    SUCCESS(0),
    FAILED(1)
}
