/*
 * Callable that computes one notebook's size through the account's provider cache.
 */
package com.evernote.ui;

import java.util.concurrent.Callable;

class NotebookPreferenceLoadCallable implements Callable {
    final String guid;
    final NotebooksPreferenceFragment.SizeLoader outer;

    NotebookPreferenceLoadCallable(NotebooksPreferenceFragment.SizeLoader aVar, String str) {
        this.outer = aVar;
        this.guid = str;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        // The account and flag come from the size loader, and the guid from construction; the
        // result is returned as an Object.
        return this.outer.account.getProviderCache().getNotebookSize(this.guid, this.outer.flag);
    }
}
