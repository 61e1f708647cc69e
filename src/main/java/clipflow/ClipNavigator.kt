package clipflow

import android.content.Intent

/** Moves the app on after a clip was started from a note. */
object ClipNavigator {

    /**
     * Readies the note screen's intent for reuse as the home screen's: the home screen already on the
     * back stack comes to the front and the screens above it close (reading chosen: a plain
     * return home, the note's extras are kept).
     */
    fun prepareIntent(intent: Intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    }
}
