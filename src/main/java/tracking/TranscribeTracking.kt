package tracking

import com.evernote.client.tracker.Tracker

/** Analytics events of audio transcription, under one category with the note or material id as extra. */
object TranscribeTracking {
    private const val CATEGORY = "audio_transcription"

    /** [action] with [label] for the material or note [id]. */
    @JvmStatic
    fun track(action: String?, label: String?, id: Any?) {
        Tracker.trackEvent(CATEGORY, action, label, mapOf("id" to id?.toString()))
    }

    /** [action] for a note of type [noteType]. */
    @JvmStatic
    fun track(noteType: Int, action: String?, noteGuid: String?) {
        Tracker.trackEvent(CATEGORY, action, noteType.toString(), mapOf("note_id" to noteGuid))
    }

    /** [action] on the note [noteGuid]. */
    @JvmStatic
    fun trackEvent(action: String?, noteGuid: String?) {
        Tracker.trackEvent(CATEGORY, action, null, mapOf("note_id" to noteGuid))
    }

    /** An entry into transcription: [action] for notes of type [noteType], opened [from] a screen. */
    @JvmStatic
    fun trackEntry(noteType: Int, action: String?, from: String?) {
        Tracker.trackEvent(CATEGORY, action, noteType.toString(), mapOf("from" to from))
    }
}
