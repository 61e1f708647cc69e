/*
 * Finishes editor startup on either the setup-done or the content-loaded event. It asks the editor
 * to run CREATE_TEMPLATE and tells the current fragment its editor is ready. A callback tracks
 * whether the editor reports itself enabled by writing CeEventContext.enabled.
 */
package com.obnevio.note.composer.richtext.ce.event

import callback.ResultCallback
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentLoadedCeEvent
import com.evernote.android.ce.event.SetupDoneCeEvent
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.outline.ui.MindMapBlockEditorFragment

class SetupDoneCeEventHandler: CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is SetupDoneCeEvent || ceEvent is ContentLoadedCeEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        context.richTextEditor?.execute(
            CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE),
            true, EnabledCallback(context)
        )
        when(val fragment = context.fragment){
            is SuperNoteFragment -> {
                // A SuperNoteFragment refreshes its toolbar only on setup done, while both mind
                // map fragment types react to either event.
                if (ceEvent is SetupDoneCeEvent) {
                    fragment.refreshEditorToolbar()
                    fragment.onCESetUpDone()
                }
            }
            is MindMapFragment ->{
                fragment.onEditorReady()
            }
            is MindMapBlockEditorFragment ->{
                fragment.activateEditor()
            }
        }
        // Runs for every non-null fragment, whatever its type.
        context.fragment?.setEditorReady(true)
    }

    private class EnabledCallback(private val context: CeEventContext) : ResultCallback<Any> {

        override fun accept(result: Any) {
            val booleanValue = result as Boolean
            val previous = context.enabled
            context.enabled = booleanValue
            // Only a change is reported: starting from false, a first result of true calls
            // onEditorEnabledChanged, while a first result of false does not. A non-Boolean result
            // throws at the cast.
            if (previous != booleanValue) {
                context.fragment?.onEditorEnabledChanged()
            }
        }
    }
}
