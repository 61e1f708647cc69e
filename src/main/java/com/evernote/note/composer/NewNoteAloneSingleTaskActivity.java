/*
 * Single-task variant of the standalone new-note screen that decides how a relaunching intent is
 * handled. onNewIntent finishes and restarts with the new intent in three cases: the account
 * changed since the last start, the note fragment has unsaved changes, or the intent changes the
 * title. Otherwise it passes the intent to the existing fragment. onStart and onResume clear the
 * account flag.
 */
package com.evernote.note.composer;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NewNoteFragment;

import logging.TaggedLogger;

public class NewNoteAloneSingleTaskActivity extends NewNoteAloneActivity
{
    /**
     * Set by onActiveAccountChanged; it is only cleared in onStart and onResume.
     */
    private boolean accountChanged;

    static {
        TaggedLogger.forClass(NewNoteAloneSingleTaskActivity.class);
    }

    @Override
    public void onActiveAccountChanged(@NonNull final com.evernote.client.AbstractAccount newAccount)
    {
        // The next intent recreates the activity instead of reusing the current note
        accountChanged = true;
    }

    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
        if (accountChanged) {
            finish();
            startActivity(intent);
        } else if (mMainFragment != null) {
            // Restarting here leaves the unsaved note to the finishing instance instead of
            // replacing its content with the new intent's.
            if ((mMainFragment instanceof NewNoteFragment) && ((NewNoteFragment)mMainFragment).needsSave()) {
                finish();
                startActivity(intent);
            } else {
                if (((mMainFragment instanceof NewNoteFragment) && ((NewNoteFragment)mMainFragment).hasTitleChanged(intent))) {
                    finish();
                    startActivity(intent);
                } else {
                    // No restart is needed, so the current fragment applies the intent itself.
                    mMainFragment.setPendingIntent(intent);
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        accountChanged = false;
    }

    @Override
    protected void onStart()
    {
        accountChanged = false;
        super.onStart();
    }
}
