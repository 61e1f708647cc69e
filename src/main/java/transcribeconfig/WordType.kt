package transcribeconfig

/** Kind of a recognised word in a speech result; [value] is the word's type number. */
enum class WordType(val value: Int) {
    TYPE_PUNCTUATION(1)
}
