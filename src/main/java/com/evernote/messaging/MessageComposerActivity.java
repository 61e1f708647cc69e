package com.evernote.messaging;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The message composer: hosts MessageComposerFragment, which reads the starting intent's extras
 * (see {@link MessageComposerIntent}).
 */
public class MessageComposerActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new MessageComposerFragment();
    }
}
