package com.evernote.ui.notebook;

import android.view.View;

import com.evernote.client.LinkInfo;
import com.evernote.client.tracker.Tracker;

import sync.NotifyMode;

/** The join button of the join-notebook dialog (90): links the pending shared notebook into the account. */
class JoinNotebookClickListener implements View.OnClickListener {
    private final NotebookFragment fragment;
    private final LinkInfo info;

    JoinNotebookClickListener(NotebookFragment fragment, LinkInfo info) {
        this.fragment = fragment;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        fragment.clearLinkAction("ACTION_LINK_NOTEBOOK");
        Tracker.trackEvent("shared_notebook", "recipient", "join", 0L);
        fragment.pendingIntent3 = null;
        fragment.betterRemoveDialog(90);
        // Chosen reading: a joined notebook syncs like the others (META), not offline (ALL).
        fragment.linkSharedNotebook(info, NotifyMode.META);
    }
}
