/*
 * Handles the compose-note click on a note list. The account's identity is checked first, and only
 * a verified account opens the compose screen, built from the list's current filter value. An
 * unverified account gets a bind-mobile dialog instead, in one of two variants.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginUtils;

class ComposeNoteClickListener implements View.OnClickListener {

    final NoteListFragment fragment;

    ComposeNoteClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LoginUtils.checkIdentityVerified(this.fragment.getAccount(), new LoginUtils.VerifyCallback() {
            @Override
            public void onVerified() {
                NoteListFragment noteListFragment = ComposeNoteClickListener.this.fragment;
                Intent composeNoteIntent = NoteListFragment.buildComposeIntent(noteListFragment, noteListFragment.filterHelper.getFilterValue(), false);
                ComposeNoteClickListener.this.fragment.startActivity(composeNoteIntent);
            }

            @Override
            public void onUnverified() {
                // TextUtils.isEmpty is true for a null or empty guid; then the note variant of the
                // dialog shows, otherwise the notebook variant.
                if (TextUtils.isEmpty(ComposeNoteClickListener.this.fragment.getNotebookGuid3())) {
                    LoginUtils.showBindMobileDialogNote(ComposeNoteClickListener.this.fragment.mActivity);
                } else {
                    LoginUtils.showBindMobileDialogNotebook(ComposeNoteClickListener.this.fragment.mActivity);
                }
            }
        });
    }
}
