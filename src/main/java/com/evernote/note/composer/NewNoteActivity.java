package com.evernote.note.composer;

import androidx.fragment.app.Fragment;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.obnevio.eldaren.R;

import share.NoteType;

/**
 * The note composer screen. Its main fragment is the note editor for the kind of note the intent
 * names; a block editor opened from the note (such as a mind map block) is shown over it and gets
 * the toolbar and the keys while it is shown.
 */
public class NewNoteActivity extends EvernoteFragmentActivity {

    private Fragment blockEditorFragment;

    /** The note's container within new_note_content, which a block editor is added to. */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_note;
    }

    @Override
    public EvernoteFragment createFragment() {
        return NewNoteFragment.createFragmentFromIntent(getIntent(), getAccount(), NoteType.fromIntent(getIntent()));
    }

    /** The block editor now shown over the note. */
    public void setBlockEditorFragment(Fragment fragment) {
        blockEditorFragment = fragment;
    }

    @Override
    public EvernoteFragment getFocusedEvernoteFragment() {
        if (blockEditorFragment instanceof EvernoteFragment && blockEditorFragment.isAdded()) {
            return (EvernoteFragment) blockEditorFragment;
        }
        return super.getFocusedEvernoteFragment();
    }
}
