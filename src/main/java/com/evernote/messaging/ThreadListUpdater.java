/*
 * Runs on the UI thread after ThreadLoader has filled the fragment's thread lists, and applies
 * them to the screen. It first switches between a no-messages view, built once from a stub with
 * its own search bar and new-chat button, and the list. It then creates or updates the all-threads
 * and blocked sections, restores the selection and refreshes the search empty state. Last, in a
 * note context without a search, it adds or updates the suggested sections. Participants fetched
 * by the loader are applied only when an adapter is created or refreshAll is set.
 */
package com.evernote.messaging;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.SearchBarController;
import com.evernote.util.TabletUtils;
import com.obnevio.eldaren.R;

import java.util.HashMap;

class ThreadListUpdater implements Runnable {

    final ThreadLoader loader;
    /**
     * Null when the loader skipped the fetch or the fetch failed.
     */
    private HashMap participants;

    public ThreadListUpdater(ThreadLoader loader, HashMap participants) {
        super();
        this.loader = loader;
        this.participants = participants;
    }

    @Override
    public void run() {
        MessageThreadListFragment owner = loader.owner;
        // The fragment may have exited between loading and this post, so nothing is touched then.
        if (owner.mbIsExited) {
            return;
        }
        boolean searchEmpty = TextUtils.isEmpty(owner.searchText);

        //show empty message
        if (searchEmpty && ((owner.threads == null || owner.threads.isEmpty()) && (owner.blockedThreads == null || owner.blockedThreads.isEmpty()))) {
            // Built on first use only; it replaces the owner's search header, buttons and
            // controller with the empty-state copies, so search and new chat still work while the
            // list is hidden.
            if (owner.emptyStateView == null) {
                ViewStub emptyView = (ViewStub) owner.rootView.findViewById(R.id.no_messages_stub);
                owner.emptyStateView = emptyView.inflate();

                owner.searchHeader = owner.emptyStateView.findViewById(R.id.empty_search_header);

                TextView textView = (TextView) owner.searchHeader.findViewById(R.id.search_hint);
                textView.setText(R.string.message_search_hint);
                owner.searchButton = owner.searchHeader.findViewById(com.bun.miitmdid.R.id.search_button);
                owner.newThreadButton = owner.searchHeader.findViewById(R.id.new_thread_button);
                owner.searchController = new SearchBarController(owner.mActivity, owner, ((EvernoteFragmentActivity)owner.mActivity).getString(R.string.message_search_hint), owner.searchTextWatcher, owner.searchHeader, owner.searchButton, owner.listView);

                owner.newThreadButton.setOnClickListener(owner.newChatClickListener);
                owner.searchController.setInsetsProvider(new SearchPaddingCallbacks(this));
                owner.searchController.setCloseListener(new ScrollToTopRunnable(this));
                owner.searchController.setActionModeCallback(new SearchActionModeCallback(this));

                owner.searchButton.setOnClickListener(owner.searchController);

                owner.emptyStateMessageButton = owner.emptyStateView.findViewById(R.id.message_btn_empty_state);

                // The empty-state message button starts a chat on tablets and is hidden on phones.
                if (TabletUtils.isTablet()) {
                    owner.emptyStateMessageButton.setOnClickListener(owner.newChatClickListener);
                } else {
                    owner.emptyStateMessageButton.setVisibility(View.GONE);
                }
                owner.emptyStateCard = (ViewGroup) owner.emptyStateView.findViewById(R.id.fle_card);

                final ImageView imageView = new ImageView(owner.getContext());
                imageView.setImageResource(R.drawable.my_message_empty);
                owner.emptyStateCard.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            owner.emptyStateView.setVisibility(View.VISIBLE);
            owner.listView.setVisibility(View.INVISIBLE);
        } else {
            if (owner.emptyStateView != null) {
                owner.emptyStateView.setVisibility(View.GONE);
            }
            owner.listView.setVisibility(View.VISIBLE);
        }


        if (owner.allThreadsAdapter == null) {
            String headerTitle = owner.mActivity.getString(R.string.all_chats);
            owner.allThreadsAdapter = new MessageThreadListAdapter(owner.mActivity, owner.getAccount(), owner.threads, headerTitle);
            // The first pass creates each section with the fetched participants; later passes
            // update the threads and replace participants only when refreshAll is set, because the
            // loader does not fetch them otherwise.
            owner.threadAdapter.addAdapter(1, MessageThreadListFragment.ALL_THREADS_ADAPTER, owner.allThreadsAdapter);
            owner.allThreadsAdapter.setParticipants(participants);
        } else {
            owner.allThreadsAdapter.updateThreads(owner.threads, loader.refreshAll, true);
            if (loader.refreshAll) {
                owner.allThreadsAdapter.setParticipants(participants);
            }
        }

        if (owner.blockedAdapter == null) {
            String headerTitle = owner.mActivity.getString(R.string.blocked_chats);
            owner.blockedAdapter = new MessageThreadListAdapter(owner.mActivity, owner.getAccount(), owner.blockedThreads, headerTitle);
            owner.threadAdapter.addAdapter(3, MessageThreadListFragment.BLOCKED_THREADS_ADAPTER, owner.blockedAdapter);
            owner.blockedAdapter.setParticipants(participants);
        } else {
            owner.blockedAdapter.updateThreads(owner.blockedThreads, loader.refreshAll, true);
            if (loader.refreshAll) {
                owner.blockedAdapter.setParticipants(participants);
            }
        }


        // Runs after the sections hold the new data, so the positions it scans are current; a
        // non-empty query stops its fallback selection.
        owner.updateListSelection(!searchEmpty);
        owner.updateEmptyState();

        // Suggested sections exist only for a note or notebook context with no query; suggested
        // threads are always updated with refresh on.
        if (owner.hasNoteContext && searchEmpty) {
            if (owner.suggestedAdapter == null) {
                String headerTitle = owner.mActivity.getString(R.string.suggested_chats);
                owner.suggestedAdapter = new MessageThreadListAdapter(owner.mActivity, owner.getAccount(), owner.suggestedThreads, headerTitle);
                owner.suggestedAdapter.setParticipants(participants);
                owner.threadAdapter.addAdapter(0, MessageThreadListFragment.SUGGESTED_THREADS_ADAPTER, owner.suggestedAdapter);
            } else {
                owner.suggestedAdapter.updateThreads(owner.suggestedThreads, true, true);
            }

            // Related people are loaded for the notebook only while there are fewer than 5
            // threads; for example, 3 threads load them and 5 do not.
            if (owner.threads == null || owner.threads.size() < 5) {
                if (owner.suggestedPeopleAdapter == null) {
                    owner.suggestedPeopleAdapter = new MessageThreadListFragment.SuggestedPeopleAdapter(owner.mActivity);
                    owner.threadAdapter.addAdapter(2, MessageThreadListFragment.SUGGESTED_PEOPLE_ADAPTER, owner.suggestedPeopleAdapter);
                }
                owner.suggestedPeopleAdapter.load(owner.notebookGuid);
            }
        } else {
            // Outside that case, the suggested threads are emptied by passing null, and the people
            // adapter is reloaded with "" in place of the notebook guid.
            if (owner.suggestedAdapter != null) {
                owner.suggestedAdapter.updateThreads(null, false, true);
            }
            if (owner.suggestedPeopleAdapter != null) {
                owner.suggestedPeopleAdapter.load("");
            }
        }
    }

}
