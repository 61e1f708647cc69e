/*
 * Rx Action that opens the attachment dialog over the note fragment, but only while the fragment
 * has not exited and is attached to an activity. The dialog gets the fragment as its target and
 * one boolean argument saying whether to offer recording.
 */
package com.evernote.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evernote.ui.note.CeNoteFragment;

import io.reactivex.functions.Action;

class NoteAttachmentDialogTask implements Action {

    NoteAttachmentDialogTask(final NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void run() throws Exception {
        if (!fragment.mbIsExited &&  fragment.isAttachedToActivity()) {
            // Recording is offered on a CeNoteFragment in every case, otherwise only while no
            // recording is in progress.
            boolean showRecording = fragment instanceof CeNoteFragment || !fragment.isRecordingInProgress;

            FragmentManager manager = ((EvernoteFragmentActivity) fragment.mActivity).getSupportFragmentManager();
            NoteAttachmentDialog
                    noteAttachmentDialog = new NoteAttachmentDialog();
            noteAttachmentDialog.setTargetFragment(fragment, 0);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_SHOW_RECORDING", showRecording);
            noteAttachmentDialog.setArguments(bundle);
            noteAttachmentDialog.show(manager, "NoteAttachmentDialog");
        }
    }
}
