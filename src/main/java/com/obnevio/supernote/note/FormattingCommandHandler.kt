package com.obnevio.supernote.note

import com.obnevio.note.composer.richtext.command.CeCommandDispatcher
import com.obnevio.note.composer.richtext.command.CeCommandHandler
import com.obnevio.supernote.views.FormattingBarView

/**
 * Connects the formatting bar (and its dialogs) to the note's editor: commands go to the editor's
 * dispatcher, and the modules sheet closes when the keyboard comes up.
 */
class FormattingCommandHandler(private val fragment: SuperNoteFragment) : FormattingBarView.CeCommandDispatcher {

    override fun getCommandHandler(): CeCommandHandler? = fragment.getCeControllerOf()?.let { CeCommandHandler(it) }

    override fun getCommandDispatcher(): CeCommandDispatcher? = fragment.getCeControllerOf()

    override fun onKeyboardShown() {
        fragment.hideModulesSheet()
    }
}
