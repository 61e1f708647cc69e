package com.evernote.note.composer.richtext.ce

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand

/**
 * Sends one command to an editor without waiting for it; [params] is the command's JavaScript
 * argument text (e.g. a quoted string).
 */
object CeCommandSender {

    @JvmStatic
    @JvmOverloads
    fun sendCommand(controller: EditorController, command: CeCommand, params: String? = null) {
        val builder = CeJavascriptCommand.Builder(command)
        if (params != null) builder.setRawData(params)
        controller.execute(builder, true, null)
    }
}
