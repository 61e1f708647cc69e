package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.NewNoteFragment;

class DraftChangeChecker extends NewNoteFragment<RichTextComposerCe>.DraftInterface {
    final CeNoteFragment noteFragment;

    DraftChangeChecker(CeNoteFragment noteFragment) {
        noteFragment.super();
        this.noteFragment = noteFragment;
    }

    @Override
    public boolean isContentChanged() {
        // The base check decides first; only when it reports no change is the editor's
        // dirty state returned.
        if (super.isContentChanged()) {
            return true;
        }
        CeNoteFragment.log.debug("DraftInterface: isContentChanged : mEditTextContent.isContentDirty()");
        return ((RichTextComposerCe) noteFragment.mEditTextContent).isContentDirty();
    }
}
