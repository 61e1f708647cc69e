/*
 * Draft callbacks for the card-scan note fragment. Both methods throw if the card view has not
 * been built; otherwise they return no resource list and allow attachments.
 */
package com.evernote.cardscan;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.ui.NewNoteFragment;

import java.util.List;
import java.util.Objects;

class DraftHelper extends NewNoteFragment<RichTextComposerNative>.DraftCallbacks {

    final CardscanNoteFragment fragment;
    DraftHelper(CardscanNoteFragment fragment) {
        // Binds the inner superclass to this fragment as its outer instance.
        fragment.super();
        this.fragment = fragment;

    }

    @Override
    public List<DraftResource> getDraftResources() {
        Objects.requireNonNull(fragment.bizCardView);
        return null;
    }

    @Override
    public boolean canAttachResources() {
        Objects.requireNonNull(fragment.bizCardView);
        return true;
    }
}
