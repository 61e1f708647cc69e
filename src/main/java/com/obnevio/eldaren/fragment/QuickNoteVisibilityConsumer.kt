/*
 * Turns a visibility flag, fixed at construction, into a consumer callback, so the delivered value
 * only goes through a cast. The composer is looked up in the fragment's view on each call, and
 * nothing touches it once the view is gone. A hidden state also hides the keyboard and then
 * applies the toolbar margin.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.R
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer

/**
 * visible 为 true 时请求编辑器焦点并刷新编辑器；为 false 时收起键盘并调整 margin。
 */
private class QuickNoteVisibilityConsumer<T>(
    private val fragment: QuickNoteDetailFragment,
    private val visible: Boolean
) : androidx.core.util.Consumer<T> {

    override fun accept(t: T) {
        val state = t as Int?
        if (visible) {
            fragment.requestEditorFocus()
            fragment.focusPending = true
            fragment.view?.findViewById<QuickNoteEditorComposer>(R.id.light_note_composer)?.scheduleRefresh()
        } else {
            fragment.view?.findViewById<QuickNoteEditorComposer>(R.id.light_note_composer)?.hideKeyboard()
        }
        if (!visible) {
            fragment.applyToolbarMargin(true)
        }
    }
}
