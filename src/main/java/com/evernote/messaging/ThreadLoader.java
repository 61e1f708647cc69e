/*
 * Background job started by reloadThreads. It refreshes the thread and blocked caches first, then
 * loads the threads that match the current query, the blocked threads (only without a query), the
 * participants (on the first load or when refreshAll is set) and the suggested threads in a note
 * context. Results are written straight into the owner's fields, then a ThreadListUpdater is
 * posted to the UI thread to apply them.
 */
package com.evernote.messaging;

import android.text.TextUtils;

import com.evernote.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class ThreadLoader implements Runnable
{
    MessageThreadListFragment   owner;
    /**
     * Also read by ThreadListUpdater to decide whether participants are replaced.
     */
    boolean                     refreshAll;

    public ThreadLoader(MessageThreadListFragment owner, boolean refreshAll)
    {
        super();
        this.owner      = owner;
        this.refreshAll = refreshAll;
    }

    public void run()
    {
        owner.getAccount().getMessagingIndex().refreshThreadCache();
        owner.getAccount().getMessagingIndex().refreshBlockedCache();
        owner.threads = owner.getAccount().getMessageUtil().getThreads(owner.searchText);
        // For an invalid account, threads whose subject contains a fixed marker string are
        // dropped; the iterator is used so that removing during the loop is allowed.
        if (!CollectionUtils.isCollectionEmpty(owner.threads) && owner.getAccount().isInvalid()) {
            Iterator<MessageThreadState> iterator = owner.threads.iterator();
            while (iterator.hasNext()) {
                MessageThreadState thread = iterator.next();
                if (thread != null
                        && !TextUtils.isEmpty(thread.subject)
                        && thread.subject.contains("\u5f53\u524d\u7248\u672c\u4e0d\u652f\u6301\u6b64\u529f\u80fd")) {
                    iterator.remove();
                }
            }
        }
        // Blocked threads are loaded only without a query and when the index reports some;
        // otherwise an empty list is stored, never null.
        owner.blockedThreads = (owner.getAccount().getMessagingIndex().hasBlockedThreads() && TextUtils.isEmpty(owner.searchText)) ? owner.getAccount().getMessageUtil().getBlockedThreads() : new ArrayList<MessageThreadState>();

        HashMap<Long, List<ThreadParticipant>> participants = null;
        // Participants are fetched for the first load or a full refresh; a failure is logged and
        // leaves them null, and the load goes on.
        if (owner.allThreadsAdapter == null || refreshAll) {
            try {
                participants = owner.getAccount().getMessageUtil().getThreadParticipants();
            } catch (Exception e) {
                MessageThreadListFragment.LOGGER.errorWithThrowable("Failed to get thread participants:", e);
            }
        }

        // Outside a note context, or while searching, suggestedThreads keeps its previous value.
        if (owner.hasNoteContext && TextUtils.isEmpty(owner.searchText)) {
             owner.suggestedThreads = owner.getAccount().getMessageUtil().getSuggestedThreads(owner.contextType, owner.noteGuid);
        }

        owner.mActivity.runOnUiThread(new ThreadListUpdater(this, participants));

    }
}
