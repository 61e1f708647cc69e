package com.evernote.messaging;

import android.content.Context;

import com.evernote.client.AbstractAccount;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import logging.TaggedLogger;
import space.NoteAccessHelper;

/**
 * Holds the messaging sessions: one account's messages, shown in one context. A session opens the notebooks that
 * messages link to, each on a thread of its own and once at a time.
 */
public class MessageSessionHost {

    static final TaggedLogger LOGGER = TaggedLogger.forClass(MessageSessionHost.class);

    public static class MessageSession {
        final AbstractAccount account;
        final Context context;
        final long userId;
        /** The ids of the notebooks being opened. */
        final Set<String> activeNotebookViews = Collections.synchronizedSet(new HashSet<String>());

        public MessageSession(AbstractAccount account, Context context, long userId) {
            this.account = account;
            this.context = context;
            this.userId = userId;
        }

        /** Opens the notebook that a message of thread threadId links to, unless it is being opened already. */
        public void viewNotebook(NoteAccessHelper.NoteAccessResult notebook, long threadId) {
            if (activeNotebookViews.add(notebook.id)) {
                new NotebookViewThread(this, notebook, threadId).start();
            }
        }
    }
}
