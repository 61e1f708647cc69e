/*
 * When run, switches the rich-text editor into editable mode, but only if the editor reports
 * ready. The two strings are held for PostDelayedRunnable, which later passes them to
 * handleEditorReady.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class EditableRunnable implements Runnable {
    final CeNoteFragment noteFragment;
    final String first;
    final String second;

    EditableRunnable(CeNoteFragment noteFragment, String first, String second) {
        this.noteFragment = noteFragment;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (((RichTextComposerCe) noteFragment.mEditTextContent).isEditorReady()) {
            ((RichTextComposerCe) noteFragment.mEditTextContent).setEditable(true, new EditableCallback(this));
        }
    }
}
