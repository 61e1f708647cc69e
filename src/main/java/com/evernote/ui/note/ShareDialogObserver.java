/*
 * Observer that runs before opening the note preview. A true value shows the file-attachment
 * notice and sets the same preference flag as the share path; the preview opens once the user
 * confirms through ConfirmOpenListener. A false value opens the preview directly.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.obnevio.eldaren.R;
import com.obnevio.utils.PreferenceUtils;

import observers.ObserverBase;

class ShareDialogObserver extends ObserverBase {
    final CeNoteFragment fragment;

    ShareDialogObserver(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void onNext(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            new AlertDialog.Builder(this.fragment.mActivity).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, new ConfirmOpenListener(this)).create().show();
            // The preference key is the same one ShareAttachmentObserver writes, so either path
            // marks the notice as seen.
            PreferenceUtils.putBoolean(this.fragment.mActivity, "share_note_with_attachment_file", true);
            return;
        }
        // Reached only when there are no counted attachments, with no prompt shown.
        this.fragment.openPreviewNote();
    }
}
