package com.obnevio.supernote.outline.ui

import com.evernote.note.composer.richtext.ce.CeCommandSender
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand

internal suspend fun MindMapBlockEditorFragment.userLevelChanged() {
    MindMapBlockEditorFragment.getComposer(this)?.apply {
        mindMapController?.apply {
            // The account type is wrapped in single quotes so it reaches the script as a string
            // argument.
            CeCommandSender.sendCommand(this, CeJavascriptCommand.CeCommand.MIND_MAP_ACCOUNT_TYPE, params = "'${account.getAccountType().toStringValue()}'")
        }
    }
}
