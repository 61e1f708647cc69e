package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Shows one message thread: hosts MessageThreadFragment, which gets the starting intent's extras
 * as its arguments (its pager is built from them) and as its pending intent.
 */
public class MessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        MessageThreadFragment fragment = new MessageThreadFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
