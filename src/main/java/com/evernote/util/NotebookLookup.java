package com.evernote.util;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.ui.notebook.NotebookInfoLoader;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

/** Looks notebooks up in an account's database off the main thread. */
public final class NotebookLookup {

    private static final NotebookLookup INSTANCE = new NotebookLookup();

    private NotebookLookup() {
    }

    public static NotebookLookup getInstance() {
        return INSTANCE;
    }

    /** The account's notebook (personal or linked) with this guid; completes empty when the account holds none. */
    public Maybe<NotebookInfoLoader.NotebookInfo> findNotebook(final AbstractAccount account, final String guid) {
        return Maybe.<NotebookInfoLoader.NotebookInfo>fromCallable(() -> account.notebookHelper().getNotebookInfo(guid) == null ? null
                : EvernoteService.queryNotebookInfo(account, guid, 0)).subscribeOn(Schedulers.io());
    }
}
