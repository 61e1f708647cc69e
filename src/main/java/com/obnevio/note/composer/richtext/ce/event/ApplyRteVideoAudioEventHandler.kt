/*
 * Routes one of three editor events, chosen by the constructor's type, to a SuperNoteFragment.
 * accepts matches the event class for that type, and handle repeats the class check and also
 * checks the host fragment before acting. An instance serves only one event kind, so covering all
 * three needs three instances: type 0, type 1 and any other value.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertVideoEvent
import com.evernote.android.ce.event.StartRecordAudioEvent
import com.obnevio.supernote.note.InsertVideoDialogRunnable
import com.obnevio.supernote.note.SuperNoteFragment

// type picks the handled event: 0 rte done, 1 insert video, anything else record audio
class ApplyRteVideoAudioEventHandler(val type: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (type) {
            0 -> ceEvent is ApplyRteDoneEvent
            1 -> ceEvent is InsertVideoEvent
            else -> ceEvent is StartRecordAudioEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        when (type) {
            0 -> {
                // Events that arrive while the host is any other kind of fragment are dropped with
                // no effect.
                if (ceEvent is ApplyRteDoneEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.onApplyRteDone(ceEvent)
                }
            }
            1 -> {
                if (ceEvent is InsertVideoEvent && context.fragment is SuperNoteFragment) {
                    val fragment = context.fragment
                    // The dialog starts through runOnUiThread, which runs the runnable at once on
                    // the main thread or posts it there from any other thread.
                    fragment.requireActivity().runOnUiThread(InsertVideoDialogRunnable(fragment))
                }
            }
            else -> {
                if (ceEvent is StartRecordAudioEvent && context.fragment is SuperNoteFragment) {
                    context.fragment.recordAudio()
                }
            }
        }
    }

}
