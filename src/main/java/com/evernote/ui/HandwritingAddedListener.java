/*
 * Saves a draft once handwriting is added to the rich-text editor, reusing the exit and draft
 * flags of the owning save callback. It stops editing afterward only when that callback's finish
 * flag is set.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;

class HandwritingAddedListener implements RichTextComposer.HandwritingCallback {
  final NewNoteFragment.NoteSaveCallback owner;

  HandwritingAddedListener(NewNoteFragment.NoteSaveCallback owner) {
    this.owner = owner;
  }

  @Override
  public void onHandwritingAdded(boolean inkAdded) {
    NewNoteFragment.LOG.debugWithThrowable("Handwriting added to editor, saving now ...", null);
    owner.fragment.saveDraft(false, owner.exit, owner.draft);

    if (owner.finish) {
      owner.fragment.stopEditing(false);
    }
  }
}
