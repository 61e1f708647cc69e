/*
 * Observer for the "has file attachments" check before sharing. A true value shows a notice and
 * records in preferences that it was seen; the share dialog opens only after the user taps "got
 * it". A false value opens the share dialog at once. Errors and completion are ignored, so a
 * failed check opens nothing.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.eldaren.R;
import com.obnevio.share.dialog.ShareNoteDialog;
import com.obnevio.utils.PreferenceUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class ShareAttachmentObserver implements Observer {
    final int shareType;
    final SingleNoteFragment fragment;

    ShareAttachmentObserver(SingleNoteFragment singleNoteFragment, int i) {
        this.fragment = singleNoteFragment;
        this.shareType = i;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object obj) {
        // The value must be a non-null Boolean, such as the one AttachmentTypeSource emits.
        if (((Boolean) obj).booleanValue()) {
            new AlertDialog.Builder(this.fragment.mActivity).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, new ShareNoteClickListener(this)).create().show();
            // The flag is written as soon as the notice is shown, not when the user taps the
            // button.
            PreferenceUtils.putBoolean(this.fragment.mActivity, "share_note_with_attachment_file", true);
            return;
        }
        // Same arguments as ShareNoteClickListener passes, so any change must be made in both
        // places.
        ShareNoteDialog.show(this.fragment.mActivity, this.fragment.noteTitle, this.fragment.getNotebookGuid(), this.fragment.isBusiness(), this.fragment.noteState.isShared(), this.shareType, this.fragment.notebookName, this.fragment.getShareOrigin());
    }

    /**
     * Ignored: if the check fails, no dialog appears.
     */
    @Override
    public void onError(Throwable throwable) {
    }

    @Override
    public void onComplete() {
    }
}
