package validation

/** Whether a note may be saved as it stands. */
class ValidationResult(@JvmField val status: Status) {
    enum class Status { VALID, INVALID }
}
