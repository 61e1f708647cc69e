/*
 * Describes one menu row: its label, its enabled and primary flags, and the action run on tap. The
 * label is either a string resource or a literal string. OptionListAdapter shows the literal title
 * when it is non-empty and falls back to the resource otherwise.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.CeEvent
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

open class DialogOption {
    val titleRes: Int
    val title: String?
    val onClick:
        (fragment: SuperNoteFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent, clickListener: ((item: String) -> Unit)?) -> Unit

    /**
     * Both flags are mutable. Since options are shared singletons, changing one here changes it in
     * every menu that uses it. Disabled rows are greyed out and their taps are ignored.
     */
    var isEnabled = true
    var isPrimary = false

    constructor(
        titleRes: Int,
        optionClick:
                (fragment: SuperNoteFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent, clickListener: ((item: String) -> Unit)?) -> Unit
    ) {
        this.titleRes = titleRes
        this.title = null
        this.onClick = optionClick
    }

    constructor(
        title: String?,
        onClick:
        (fragment: SuperNoteFragment?, dispatcher: CeCommandDispatcher?, event: CeEvent, clickListener: ((item: String) -> Unit)?) -> Unit
    ) {
        // -1 stands for no resource. The adapter only reads titleRes when title is null or empty.
        this.titleRes = -1
        this.title = title
        this.onClick = onClick
    }
}
