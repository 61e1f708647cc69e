package com.obnevio.supernote.outline.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

internal class ComposerCallback(private val fragment: MindMapBlockEditorFragment) :
    RichTextComposerCe.EditableCallback {

    /**
     * Once setEditable has reached the editor, focus goes back to the rich text composer.
     */
    override fun onComplete() {
        MindMapBlockEditorFragment.getComposer(fragment)?.requestRtcFocus()
    }
}
