/*
 * Tracks that the share-notebook dialog is shown, then asks the fragment to show dialog 2114
 * through betterShowDialog.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;

class ShowShareNotebookDialogRunnable
implements Runnable
{
    final NoteListFragment fragment;

    ShowShareNotebookDialogRunnable(NoteListFragment notelistfragment)
    {
        fragment = notelistfragment;
    }

    public void run()
    {
        Tracker.trackEvent("internal_android_show", "NotebookFragment-FDShareNotebookDialog", "", 0L);
        fragment.betterShowDialog(2114);
    }
}
