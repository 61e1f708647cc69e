package analytics

/** Keys of the note parameters a note screen reports with its analytics events. */
enum class NoteParam(val key: String) {
    NOTE_ID("note_id")
}
