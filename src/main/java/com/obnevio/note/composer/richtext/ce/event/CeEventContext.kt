/*
 * Bundles what the CE event handlers need into one object that CeEventRouter passes to every
 * handler it calls, along with a few mutable fields that handlers write and read across events.
 * The nullable collaborators may be absent, and handlers either check them or force-unwrap them.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Context
import android.os.Handler
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.AbstractAccount
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.ConditionCheck
import com.obnevio.note.composer.richtext.command.AudioDataManager
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import composer.ComposerType

class CeEventContext(
    val ceHost: CeCommandDispatcher?,
    editor: ComposerType,
    val account: AbstractAccount,
    val fragment: CeNoteFragment?,
    val context: Context?,
    val eventParser: CeJavascriptEventParser?,
    val handler: Handler?,
    val composer: RichTextComposer<*>?, //富文本编辑器
    val notificationPipeline: ActionNotificationPipeline?,
    resourceCache: AttachmentCollection,
    val audioDataManager: AudioDataManager,

) {
    var callback: ConditionCheck? = null
    /**
     * When this is null, SetupDoneCeEventHandler sends no command to the editor.
     */
    var richTextEditor: EditorController? = null
    /**
     * Starts false; SetupDoneCeEventHandler's callback overwrites it and compares the old and new
     * values to detect a change.
     */
    var enabled: Boolean = false
}
