/*
 * Wraps a click listener for the tag edit dialog. Before delegating, it hides the content and
 * shows the loading view, so the loading state is up while the wrapped listener runs.
 */
package com.evernote.ui;

import android.view.View;

class TagEditClickListener implements View.OnClickListener {

    final TagEditDialogFragment fragment;
    final View.OnClickListener listener;

    TagEditClickListener(TagEditDialogFragment fragment, View.OnClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        this.fragment.contentView.setVisibility(View.GONE);
        this.fragment.loadingView.setVisibility(View.VISIBLE);
        this.listener.onClick(v);
    }
}
