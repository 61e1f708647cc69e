package com.evernote.ui.search;

import com.evernote.ui.EvernoteFragment;

/**
 * The screen that narrows a search; while it is shown, the search screen's toolbar acts as a
 * main screen's (see EvernoteFragment.setupToolbar).
 */
public class RefineSearchFragment extends EvernoteFragment {
}
