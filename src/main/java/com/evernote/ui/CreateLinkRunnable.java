/*
 * Saves the note and then posts a CreateLinkResult carrying the created flag on the default RxBus,
 * so subscribers hear of the link only after the save call.
 */
package com.evernote.ui;

import com.obnevio.jalnolix.event.CreateLinkResult;

class CreateLinkRunnable implements Runnable {
  final NewNoteFragment fragment;
  final boolean created;

  CreateLinkRunnable(NewNoteFragment fragment, boolean created) {
    this.fragment = fragment;
    this.created = created;
  }

  @Override
  public void run() {
    fragment.saveNote(true);
    bus.RxBus.getDefault().post(new CreateLinkResult(created));
  }
}
