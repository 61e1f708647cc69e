/*
 * Forwards a snackbar's shown and dismissed events to the note list's skittles object, then lets
 * the base callback handle them.
 */
package com.evernote.ui;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

class SnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    final NoteListFragment fragment;

    SnackbarCallback(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int i) {
        this.fragment.skittles.onSnackbarDismissed();

        super.onDismissed(snackbar, i);
    }

    @Override
    public void onShown(Snackbar snackbar) {
        this.fragment.skittles.onSnackbarShown();

        super.onShown(snackbar);
    }
}
