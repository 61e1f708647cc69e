/*
 * Uses the same type-switched pattern as the sibling handlers: type 0 forwards collaborator
 * awareness lists, type 1 opens the LaTeX editor, and any other value shows a paywall. accepts and
 * handle use the same mapping. handle also requires a SuperNoteFragment, so nothing happens for
 * any other host.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AwarenessChangeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.LatexMathBlockEvent
import com.evernote.android.ce.event.SuperNoteBlockPaywallEvent
import com.obnevio.supernote.latex.LatexCommand
import com.obnevio.supernote.note.LatexEditorRunnable
import com.obnevio.supernote.note.SuperNoteFragment
import logging.Logger2

// type picks the handled event: 0 awareness, 1 latex, anything else paywall
class AwarenessLatexPaywallEventHandler(val type: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (type) {
            0 -> ceEvent is AwarenessChangeEvent
            1 -> ceEvent is LatexMathBlockEvent
            else -> ceEvent is SuperNoteBlockPaywallEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        when (type) {
            0 -> {
                if (context.fragment is SuperNoteFragment && ceEvent is AwarenessChangeEvent) {
                    // The guard keeps the message string, which includes the user count, from
                    // being built when the logger would discard it.
                    if (Logger2.instance.isLoggable(3, null)) {
                        Logger2.instance.log(
                            3,
                            null,
                            null,
                            "##### AwarenessChangeEventHandler === " + ceEvent.userList.size
                        )
                    }
                    context.fragment.onAwarenessChanged(ceEvent.userList)
                }
            }
            1 -> {
                if (ceEvent is LatexMathBlockEvent && context.fragment is SuperNoteFragment) {
                    val fragment = context.fragment
                    // The block's current latex is passed with the UPDATE command, and the editor
                    // is opened on the UI thread through LatexEditorRunnable.
                    val latex = ceEvent.latex
                    fragment.requireActivity()
                        .runOnUiThread(LatexEditorRunnable(fragment, LatexCommand.UPDATE, latex))
                }
            }
            else -> {
                if (ceEvent is SuperNoteBlockPaywallEvent && context.fragment is SuperNoteFragment) {
                    // The event's code is passed straight to showPaywall without being checked.
                    context.fragment.showPaywall(ceEvent.code)
                }
            }
        }
    }

}
