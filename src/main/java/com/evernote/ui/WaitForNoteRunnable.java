/*
 * Adds an attachment once the note is ready. It waits for the note and its rich text, secures the
 * attachment, marks it unprocessed, and copies it with the given tags and paths. The fragment's
 * action is ended after the copy.
 */
package com.evernote.ui;

import com.evernote.note.composer.Attachment;

class WaitForNoteRunnable implements Runnable {
  final NewNoteFragment fragment;
  final Attachment attachment;
  final String[] tags;
  final String[] paths;

  WaitForNoteRunnable(NewNoteFragment fragment, Attachment attachment, String[] tags, String[] paths) {
    this.fragment = fragment;
    this.attachment = attachment;
    this.tags = tags;
    this.paths = paths;
  }

  @Override
  public void run() {

    try {
      // Both latch counts are logged before and after waiting, showing which readiness signal was
      // still pending.
      NewNoteFragment.LOG.debugWithThrowable("addAttachment(): Wait for note to load. countDown:" + fragment.noteLoadedLatch.getCount() + "/" + fragment.mRichTextLatch.getCount(), null);
      fragment.awaitNoteReadyForAttachment();
      NewNoteFragment.LOG.debugWithThrowable("addAttachment(): Note loaded!! countDown:" + fragment.noteLoadedLatch.getCount() + "/" + fragment.mRichTextLatch.getCount(), null);
    } catch (InterruptedException exc) {
      NewNoteFragment.LOG.errorWithThrowable("addAttachment(): error encountered waiting for note to load", exc);
    }

    fragment.secureAttachment(attachment);

    attachment.setProcessed(false);

    // onErrorComplete turns a copy error into completion, so endAction runs after failure as well
    // as success.
    fragment.copyAttachment(attachment, tags, paths)
            .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .onErrorComplete()
            .subscribe(new io.reactivex.functions.Action() {
              @Override
              public void run() throws Exception {
                fragment.endAction();
              }
            });
  }
}
