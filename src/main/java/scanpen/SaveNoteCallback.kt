package scanpen

/** Told how saving a note went: its guid on success, the error message on failure. */
interface SaveNoteCallback {
    fun onSuccess(noteGuid: String?)
    fun onFailure(errorMessage: String)
}
