/*
 * Editable callback for the CE composer that calls the fragment's onEditableReady when the
 * composer reports completion.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class RichTextEditorCallback implements RichTextComposerCe.EditableCallback {

    final CeNoteFragment fragment;

    RichTextEditorCallback(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void onComplete() {
        fragment.onEditableReady();
    }
}
