package com.obnevio.library

import com.evernote.client.tracker.Tracker

/**
 * Collects library screen events: each is sent to the tracker under the "Library" category, as the
 * screen's other events are.
 */
object Eldaren {

    fun collect(event: OptionTracker) {
        Tracker.trackEvent("Library", event.action, "", null as Long?)
    }
}
