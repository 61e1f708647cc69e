/*
 * Sends the mind-map switch-mode command with the caller's data string to the editor through
 * EditorController.execute.
 */
package com.obnevio.supernote.outline.viewmodel

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.EditorController
import com.evernote.note.composer.richtext.ce.execute
import kotlinx.coroutines.CoroutineScope

/**
 * 思维笔记切换模式命令
 */
suspend fun CoroutineScope.switchModeCommand(jsBridge: EditorController, data: String) {
    jsBridge.execute(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE, data = data)
}
