/*
 * Reacts to the editor becoming editable by asking it for focus. Then, after a 100 ms delay on the
 * editor's own queue, it hands off to PostDelayedRunnable.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class EditableCallback implements RichTextComposerCe.OnEditableListener {
    final EditableRunnable editableRunnable;

    EditableCallback(EditableRunnable runnable) {
        this.editableRunnable = runnable;
    }

    @Override
    public void onEditable() {
        ((RichTextComposerCe) editableRunnable.noteFragment.mEditTextContent).requestEditorFocus();
        ((RichTextComposerCe) editableRunnable.noteFragment.mEditTextContent).postDelayed(new PostDelayedRunnable(this), 100L);
    }
}
