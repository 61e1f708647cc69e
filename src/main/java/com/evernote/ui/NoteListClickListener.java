/*
 * On any click, builds a compose intent from the note list's current filter value, with the flag
 * false, and starts that activity from the fragment.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

class NoteListClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    NoteListClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        Intent intent = NoteListFragment.buildComposeIntent(fragment, fragment.filterHelper.getFilterValue(), false);
        fragment.startActivity(intent);
    }
}
