/*
 * Consumer that, for each LinkedNotebookModel it receives, calls syncWithConnection on the stored
 * SyncService with the stored context, account and note store session and the model's linked
 * notebook, always passing true last. All four values are fixed at construction, so one handler
 * serves one account.
 */
package com.evernote.client;

import android.content.Context;

import model.LinkedNotebookModel;
import io.reactivex.functions.Consumer;

class SyncResultHandler implements Consumer<LinkedNotebookModel>
{
    final SyncService service;
    final Context context;
    final AbstractAccount account;
    final NoteStoreClient session;

    SyncResultHandler(SyncService service, Context context, AbstractAccount account, NoteStoreClient session)
    {
        this.service = service;
        this.context = context;
        this.account = account;
        this.session = session;
    }

    @Override
    public void accept(final LinkedNotebookModel model) throws Exception
    {
        service.syncWithConnection(context, account, session, model.getLinkedNotebook(), true);
    }
}
