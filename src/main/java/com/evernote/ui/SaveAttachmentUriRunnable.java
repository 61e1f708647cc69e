/*
 * Finishes opening an attachment. If the fragment is still attached, it hides the progress dialog,
 * points the attachment at its provider content URI, and views it. If the fragment is detached, it
 * does nothing.
 */
package com.evernote.ui;

import android.net.Uri;

import com.evernote.publicinterface.ProviderContract;

class SaveAttachmentUriRunnable implements Runnable {
  final NewNoteFragment.AttachmentViewer holder;

  SaveAttachmentUriRunnable(NewNoteFragment.AttachmentViewer holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    if (!holder.fragment.isAttachedToActivity()) {
      return;
    }
    holder.fragment.hideProgressDialog();

    // The URI combines the user id cast to int, the linked flag and the attachment's GUID.
    Uri resourceContentUri = ProviderContract.Resources.buildUri((int) holder.fragment.getAccount().getInfo().getUserId(), holder.fragment.isLinked(), holder.attachment.mGuid);
    holder.attachment.setUri(resourceContentUri);
    holder.fragment.viewAttachment2(holder.attachment, holder.view);
  }

}
