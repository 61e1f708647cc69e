/*
 * Sends the fragment account's type to the rich-text editor's JavaScript bridge as the mind-map
 * account-type command. If the composer or its bridge is null, nothing is sent. The value is
 * wrapped in single quotes so the script receives it as a string literal.
 */
package com.obnevio.mindmap

import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.executeCommand

/**
 * 注入用户类型
 */
suspend fun MindMapFragment.injectUserType() {
    getRichTextComposer()?.run {
        this.bridge?.let {
            it.executeCommand(
                CeJavascriptCommand.CeCommand.MIND_MAP_ACCOUNT_TYPE,
                args = """'${this@injectUserType.account.getAccountType().toStringValue()}'"""
            )
        }
    }
}
