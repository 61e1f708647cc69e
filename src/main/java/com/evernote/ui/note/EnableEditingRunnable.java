/*
 * Makes the fragment's composer editable and asks it for focus once the composer reports
 * completion. Both casts throw ClassCastException if mEditTextContent is not a RichTextComposerCe.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class EnableEditingRunnable implements Runnable {

    final CeNoteFragment fragment;

    EnableEditingRunnable(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public void run() {
        ((RichTextComposerCe) fragment.mEditTextContent).setEditable(true, new RichTextComposerCe.EditableCallback() {
            @Override
            public void onComplete() {
                ((RichTextComposerCe) fragment.mEditTextContent).requestRtcFocus();
            }
        });
    }
}
