/*
 * Holds one attachment's details so that preparing it can run later as a Runnable. run logs the
 * URI and passes every captured value unchanged to the fragment's prepareAttachment, in the order
 * the constructor received them.
 */
package com.evernote.ui;

import android.net.Uri;

class AddAttachmentRunnable implements Runnable {
  final NewNoteFragment fragment;
  final Uri uri;
  final int type;
  final String title;
  final String mimeType;
  final long size;
  final String guid;


  AddAttachmentRunnable(NewNoteFragment fragment, Uri uri, int type, String title, String mimeType, long size, String guid) {
    this.fragment = fragment;
    this.uri = uri;
    this.type = type;
    this.title = title;
    this.mimeType = mimeType;
    this.size = size;
    this.guid = guid;
  }

  @Override
  public void run() {
    NewNoteFragment.LOG.debugWithThrowable("****** addAttachment(): Posting runnable " + uri, null);
    fragment.prepareAttachment(uri, type, title, mimeType, size, guid);
  }
}
