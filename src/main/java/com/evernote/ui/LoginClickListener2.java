package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginUtils;

class LoginClickListener2 implements View.OnClickListener {

    final NoteListFragment fragment;

    LoginClickListener2(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Compose opens only after identity is verified; otherwise a bind-mobile dialog is shown
        // instead.
        LoginUtils.checkIdentityVerified(this.fragment.getAccount(), new LoginUtils.VerifyCallback() {
            @Override
            public void onVerified() {
                NoteListFragment noteListFragment = LoginClickListener2.this.fragment;
                // The compose intent carries the list's current filter value.
                Intent composeNoteIntent = NoteListFragment.buildComposeIntent(noteListFragment, noteListFragment.filterHelper.getFilterValue(), false);
                LoginClickListener2.this.fragment.startActivity(composeNoteIntent);
            }

            @Override
            public void onUnverified() {
                // No notebookGuid3 means the note variant of the dialog, otherwise the notebook
                // variant.
                if (TextUtils.isEmpty(LoginClickListener2.this.fragment.getNotebookGuid3())) {
                    LoginUtils.showBindMobileDialogNote(LoginClickListener2.this.fragment.mActivity);
                } else {
                    LoginUtils.showBindMobileDialogNotebook(LoginClickListener2.this.fragment.mActivity);
                }
            }
        });
    }
}
