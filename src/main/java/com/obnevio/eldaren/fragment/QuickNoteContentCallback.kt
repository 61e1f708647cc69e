/*
 * Passes each received content string straight into the quick-note editor through
 * setEditorContent.
 */
package com.obnevio.eldaren.fragment

internal class QuickNoteContentCallback(private val fragment: QuickNoteDetailFragment) :
    (String) -> Unit {
    override fun invoke(content: String) {
        fragment.setEditorContent(content = content)
    }
}
