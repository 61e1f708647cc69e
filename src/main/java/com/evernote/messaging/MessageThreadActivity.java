package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * Shows one message thread: hosts MessageThreadFragment, which gets the starting intent's extras
 * as its pending intent.
 */
public class MessageThreadActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new MessageThreadFragment();
    }
}
