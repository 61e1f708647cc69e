package com.evernote.ui.phone;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;

/**
 * The note list inside the drawer shell on phones; the list reads its filter from this screen's
 * intent extras.
 */
public class DrawerNoteListActivity extends DrawerAbstractActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }
}
