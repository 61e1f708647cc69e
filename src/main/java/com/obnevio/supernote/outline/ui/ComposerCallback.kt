package com.obnevio.supernote.outline.ui

import com.evernote.note.composer.richtext.RichTextComposerCe

private class ComposerCallback(private val fragment: MindMapBlockEditorFragment) :
    RichTextComposerCe.EditableCallback {

    /**
     * An editor action sends focus back to the rich text composer.
     */
    override fun onEditorAction() {
        fragment.getComposer().requestRtcFocus()
    }
}
