/*
 * An activity that hosts MessageThreadInfoFragment in remove mode. The fragment gets the intent
 * extras as its arguments, and notes and notebooks are excluded, so only participant sections are
 * listed; the fragment marks them removable because this class is its host.
 */
package com.evernote.messaging;

import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.eldaren.R;

public class RemoveParticipantActivity extends EvernoteFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getGAName() {
        return "RemoveParticipantActivity";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.max_width_fragment_shell;
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    @Override
    public EvernoteFragment createFragment() {
        MessageThreadInfoFragment fragment = new MessageThreadInfoFragment();
        // the thread's id comes as the caller's "ExtraThreadId" extra
        fragment.setArguments(getIntent().getExtras());
        // Exclusions are added before the fragment is attached, so they are in place before its
        // first load result arrives.
        fragment.excludeAdapter("NotebooksAdapter");
        fragment.excludeAdapter("NotesAdapter");
        return fragment;
    }

}
