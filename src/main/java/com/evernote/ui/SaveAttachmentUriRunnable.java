package com.evernote.ui;

import android.net.Uri;

import com.evernote.publicinterface.PublicContract;

class SaveAttachmentUriRunnable implements Runnable {
  final NewNoteFragment.AttachmentViewer holder;

  SaveAttachmentUriRunnable(NewNoteFragment.AttachmentViewer holder) {
    this.holder = holder;
  }

  @Override
  public void run() {
    // Nothing runs once the fragment is detached, so no dialog or view work happens without an
    // activity.
    if (!holder.fragment.isAttachedToActivity()) {
      return;
    }
    holder.fragment.hideProgressDialog();

    // The URI is set on the attachment before viewing, so the viewer opens this resource.
    Uri resourceContentUri = PublicContract.InkUris.getResourceUri(holder.fragment.getAccount().getInfo().getUserId(), holder.fragment.isLinked(), holder.attachment.mGuid);
    holder.attachment.setContentUri(resourceContentUri);
    holder.fragment.viewAttachment2(holder.attachment, holder.view);
  }

}
