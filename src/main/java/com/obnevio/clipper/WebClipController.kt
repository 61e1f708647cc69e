package com.obnevio.clipper

import android.content.Context
import android.os.Handler
import com.evernote.client.AbstractAccount

/**
 * The web clip work of the app, one for the process (see ServiceLocator.webClipController): when
 * woken for an account it asks, on [handler]'s thread, for the summaries of its clipped notes
 * that still lack one.
 */
class WebClipController(private val context: Context, private val handler: Handler) : WebClipWakeUpListener {

    override fun wakeUp(account: AbstractAccount?) {
        if (account == null) return
        handler.post { AbstractGenerator.getInstance().generateAbstractsForNotesIfNeeded(account) }
    }
}
