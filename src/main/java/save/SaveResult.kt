package save

/** Why a note save stopped: the kind of error and the message shown to the user. */
class SaveResult(@JvmField val error: Error, @JvmField val message: String?) {
    enum class Error { ERROR_EMPTY_NOTE, ERROR_NOTE_NOT_CHANGED }
}
