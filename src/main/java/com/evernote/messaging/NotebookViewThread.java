/*
 * Views a notebook for a message thread off the calling thread, using the session's account,
 * context and user id, and logs an error when the view reports failure.
 */
package com.evernote.messaging;

import space.NoteAccessHelper;

class NotebookViewThread extends Thread {

    final MessageSessionHost.MessageSession context;
    final NoteAccessHelper.NoteAccessResult notebook;
    final long threadId;

    NotebookViewThread(final MessageSessionHost.MessageSession context, final NoteAccessHelper.NoteAccessResult notebook,
                       final long threadId) {
        this.context = context;
        this.notebook = notebook;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        try {
            if (!context.account.getMessageUtil().viewNotebook(context.context, context.userId, notebook, threadId)) {
                MessageSessionHost.LOGGER.errorWithThrowable("Couldn't view notebook", null);
            }
        } finally {
            // In finally, so the notebook leaves activeNotebookViews even when viewNotebook
            // throws.
            context.activeNotebookViews.remove(notebook.id);
        }
    }
}
