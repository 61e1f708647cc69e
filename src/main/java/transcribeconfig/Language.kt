package transcribeconfig

/** Language of real-time speech recognition; [value] is the code the speech service takes. */
enum class Language(val value: String) {
    ZH("zh"),
    EN("en")
}
