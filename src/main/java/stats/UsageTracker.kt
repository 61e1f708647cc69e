package stats

import com.evernote.Evernote
import com.evernote.PreferenceHelper

/** Counts how often notes are opened, in the app preferences ("note_open_count"). */
object UsageTracker {
    private const val KEY_NOTE_OPEN_COUNT = "note_open_count"

    fun track() {
        val prefs = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
        prefs.edit().putInt(KEY_NOTE_OPEN_COUNT, prefs.getInt(KEY_NOTE_OPEN_COUNT, 0) + 1).apply()
    }
}
