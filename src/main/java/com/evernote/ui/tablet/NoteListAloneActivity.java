package com.evernote.ui.tablet;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;

/**
 * A note list opened as a screen of its own on tablets; the list reads its filter from this
 * screen's intent (action, data and extras).
 */
public class NoteListAloneActivity extends DrawerAbstractActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }
}
