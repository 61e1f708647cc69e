/*
 * Runnable that logs at level 3 when enabled, then starts the given intent from the held
 * URIBrokerActivity; SpaceActivityHelper posts it to the main thread.
 */
package ext.com.evernote.ui.helper

import android.content.Intent
import com.evernote.ui.helper.URIBrokerActivity
import logging.Logger2

internal class OpenNoteRunnable internal constructor(
    private val owner: URIBrokerActivity,
    private val intent: Intent
) :
    Runnable {
    override fun run() {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "...starting main and then opening the note")
        }
        owner.startActivity(intent)
    }
}
