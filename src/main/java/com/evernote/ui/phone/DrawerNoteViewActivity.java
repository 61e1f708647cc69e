package com.evernote.ui.phone;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;

import share.NoteType;

/**
 * The note screen inside the drawer shell, which notes open in for accounts that do not use the
 * composer screen. Its fragment is the note editor for the kind of note the intent names.
 */
public class DrawerNoteViewActivity extends DrawerAbstractActivity {

    @Override
    public EvernoteFragment createFragment() {
        return NewNoteFragment.createFragmentFromIntent(getIntent(), getAccount(), NoteType.fromIntent(getIntent()));
    }
}
