package com.evernote.ui;

import android.support.design.widget.HackedSnackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

class SnackbarCallback extends BaseTransientBottomBar.BaseCallback {

    final NoteListFragment fragment;

    SnackbarCallback(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissed(Object ntfc, int i) {
        // Assumes only HackedSnackbar instances reach this callback; anything else throws
        // ClassCastException.
        HackedSnackbar snackbar = (HackedSnackbar) ntfc;
        // The fragment's skittles are told before the base callback runs.
        this.fragment.skittles.onSnackbarDismissed();

        super.onDismissed(snackbar, i);
    }

    @Override
    public void onShown(Object notification) {
        HackedSnackbar snackbar = (HackedSnackbar) notification;
        this.fragment.skittles.onSnackbarShown();

        super.onShown(snackbar);
    }
}
