/*
 * Logs the cancel key, then asks the dispatcher to unlink, whatever the fragment or event. Each
 * step is skipped when its own argument is null.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

object UnlinkHandler : (SuperNoteFragment?, CeCommandDispatcher?, CeEvent?, ((String) -> Unit)?) -> Unit {
    override fun invoke(
        fragment: SuperNoteFragment?,
        dispatcher: CeCommandDispatcher?,
        event: CeEvent?,
        analyser: ((String) -> Unit)?
    ) {
        // Logging runs first, even when dispatcher is null.
        analyser?.invoke("associatednotes_bottom_cancel")
        dispatcher?.unlink()
    }
}
