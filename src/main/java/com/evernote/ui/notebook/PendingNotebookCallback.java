package com.evernote.ui.notebook;

import android.content.Intent;

import com.evernote.Evernote;

import io.reactivex.functions.Consumer;

/**
 * Opens the pending notebook that no page lists (NotebookLookup found it in the account) in its note
 * list, and clears the pending request, as tryOpenPending does when a page opens it.
 */
class PendingNotebookCallback implements Consumer<NotebookInfoLoader.NotebookInfo> {
    private final NotebookFragment.PendingNotebook pending;
    private final String guid;
    private final String name;

    PendingNotebookCallback(NotebookFragment.PendingNotebook pending, String guid, String name) {
        this.pending = pending;
        this.guid = guid;
        this.name = name;
    }

    @Override
    public void accept(NotebookInfoLoader.NotebookInfo info) {
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTELIST");
        intent.putExtra("FILTER_BY", 2);
        intent.putExtra("KEY", guid);
        intent.putExtra("NAME", info.name != null ? info.name : name);
        if (info.linked) {
            intent.putExtra("LINKED_NB", guid);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Evernote.getAppContext().startActivity(intent);
        synchronized (pending) {
            pending.request.reset();
        }
    }
}
