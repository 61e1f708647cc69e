package com.obnevio.supernote.outline.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

internal class ComposerCallback(private val fragment: MindMapBlockEditorFragment) :
    RichTextComposerCe.EditableCallback {

    /**
     * An editor action sends focus back to the rich text composer.
     */
    override fun onEditorAction() {
        MindMapBlockEditorFragment.getComposer(fragment)?.requestRtcFocus()
    }
}
