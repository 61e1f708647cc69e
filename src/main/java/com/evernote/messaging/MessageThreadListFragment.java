/*
 * Shows the user's message threads in a ListView that is fed by one ConcatenatedAdapter, with a
 * search header and a presence-viewers header above the rows. Loading runs off the main thread:
 * reloadThreads starts a ThreadLoader, which fills threads, blockedThreads and suggestedThreads
 * and then posts a ThreadListUpdater to the UI thread. That updater creates or updates the
 * per-section adapters and then calls back into updateListSelection and updateEmptyState.
 * Selection is tracked through selectedPosition, pendingPosition and a snapshot of the last
 * selected thread, so the same thread can be found again after each reload in two-pane layouts.
 * Tapping a thread, the long-press menu, viewer avatars and the new-chat buttons all end in
 * startComposer, which builds the composer intent from the context extras that onCreateView reads.
 */
package com.evernote.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.adapter.ConcatenatedAdapter;
import com.evernote.client.AbstractAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.Messages;
import com.evernote.messaging.notesoverview.RightDrawerMessageNotesOverviewActivity;
import com.evernote.messaging.notesoverview.SharedWithMeActivity;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.SearchBarController;
import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.ui.helper.ActivityLauncher;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.ui.widget.CustomSwipeRefreshLayout;
import com.evernote.ui.widget.LabeledViewPresenceLayout;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ShortcutHelper;
import com.evernote.util.TabletUtils;
import com.evernote.util.ViewUtils;
import com.obnevio.eldaren.R;
import com.obnevio.login.LoginUtils;
import com.obnevio.profile.db.ProfileDbManager;
import com.obnevio.websocket.service.WebSocketService;

import java.util.HashSet;
import java.util.List;

import app.util.AppUtils;
import logging.TaggedLogger;
import presence.PresenceInfo;
import presence.PresenceManager;
import recipientlist.RecipientListAdapter;
import recipientprovider.RecipientProviderType;
import theme.ThemeUtils;
import messagestore.ContextType;

/**
 * Listens to global layout to track the root width on tablets, and to list scrolling so the
 * pull-to-refresh indicator can be moved to match the header.
 */
public class MessageThreadListFragment extends EvernoteFragment implements ViewTreeObserver.OnGlobalLayoutListener, AbsListView.OnScrollListener {
    protected static final TaggedLogger LOGGER = TaggedLogger.forName("MessageThreadListFragment");
    /**
     * Concatenation of section adapters, each registered under one of the *_ADAPTER keys;
     * ThreadListUpdater adds them with indexes 0 to 3 as data first arrives.
     */
    protected ConcatenatedAdapter threadAdapter;
    protected MessageThreadListAdapter suggestedAdapter;
    protected MessageThreadListAdapter allThreadsAdapter;
    protected MessageThreadListAdapter blockedAdapter;
    protected SuggestedPeopleAdapter suggestedPeopleAdapter;
    LabeledViewPresenceLayout viewersLayout;
    protected View emptyStateView;
    protected ViewGroup emptyStateCard;
    protected View emptyStateMessageButton;
    protected ActionMode actionMode;
    protected View newThreadButton;
    SearchBarController searchController;
    protected View searchButton;
    View searchHeader;
    /**
     * Read from EXTRA_CONTEXT_TYPE, or -1 when the extra is missing; it is compared against the
     * ContextType NOTE and NOTEBOOK values to decide tracking, viewer presence and suggestions.
     */
    protected int contextType;
    protected String noteGuid;
    protected String notebookGuid;
    private String contextTitle;
    private boolean isLinked;
    private boolean isBusiness;
    /**
     * Last root width seen by onGlobalLayout on a tablet; it starts at 0, so the first layout
     * always records a width.
     */
    private int lastRootWidth;
    /**
     * Assigned by ThreadLoader on its background thread and read on the UI thread by
     * ThreadListUpdater, positionOfThread and updateEmptyState.
     */
    protected List<MessageThreadState> threads;
    private boolean twoPaneMode;
    protected View rootView;
    private View searchHeaderView;
    protected ListView listView;
    private ViewStub emptyStateStub;
    protected List<MessageThreadState> blockedThreads;
    protected List<MessageThreadState> suggestedThreads;
    private View emptyListView;

    /**
     * Snapshot of the last thread selected in two-pane mode (its lastReadMessageId, its active
     * flag and whether it sat in the all-threads section), written by setListSelection;
     * updateListSelection uses it to find the same row after a reload. The value -1 means nothing
     * has been selected yet.
     */
    private long lastSelectedThreadId = -1;
    private boolean lastSelectedActive = false;
    private boolean lastSelectedInAllThreads = false;

    /**
     * Item under the last long-press; onCreateContextMenu inflates the menu only when this is a
     * MessageThreadState.
     */
    protected Object contextMenuItem;
    /**
     * Captured on long-press together with selectedThreadEditable; the delete dialog and the
     * thread-info action act on these values, not on the current list selection.
     */
    protected long selectedThreadId;
    protected boolean selectedThreadEditable;
    /**
     * True when the fragment opened for a note or notebook; it enables the suggested-threads and
     * suggested-people sections.
     */
    protected boolean hasNoteContext = false;

    /**
     * Trimmed search query, where empty means no search; it can also come back as null from a
     * saved state without the key, which the TextUtils.isEmpty checks accept.
     */
    protected String searchText = "";

    /**
     * Requires a verified login first; once verified it clears the list selection and opens the
     * composer for a new thread with no preset recipients, otherwise it starts verification.
     */
    protected View.OnClickListener newChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.trackEvent("share_note", "new_chat", "", null);

            LoginUtils.verify(getHostActivity(), new LoginUtils.VerifyCallback() {
                @Override
                public void onVerified() {
                    setListSelection(-1);
                    startComposer(true, 0, false, null, false);
                }
                @Override
                public void onUnverified() {
                    LoginUtils.startVerification(getHostActivity());
                }
            });
        }
    };

    /**
     * Compares the trimmed text with the current query so that edits which only add or remove
     * outer spaces do not reload; for example, "ab" becoming "ab " trims to "ab" and is ignored.
     * The reload passes refreshAll false, so participants are not fetched again once
     * allThreadsAdapter exists.
     */
    TextWatcher searchTextWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            String text = editable.toString().trim();
            if (!text.equals(searchText)) {
                searchText = text;
                reloadThreads(false);
            }
        }
    };

    /**
     * Opens a new-thread composer with the tapped viewer preset as its only recipient; views
     * without an AvatarInfo tag are ignored.
     */
    protected View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == null || !(view.getTag() instanceof AvatarInfo)) {
                return;
            }
            startComposer(true, 0, false, (AvatarInfo) view.getTag(), false);
        }
    };

    /**
     * Hands viewer changes over to the UI thread; attachment is checked before posting and again
     * when the runnable runs, because the fragment can detach in between.
     */
    private final PresenceManager.ViewersListener viewersListener = new PresenceManager.ViewersListener() {
        @Override
        public void onViewersChanged(final PresenceInfo info) {
            if (!isAttachedToActivity()) {
                return;
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        viewersLayout.setViewers(info.viewers, avatarClickListener);
                    }
                }
            });
        }
    };

    /**
     * Keeps the list selection in step with the reloaded data. In two-pane mode (or a tablet with
     * the dual pane shown) it returns early when the selected row still holds the snapshot thread;
     * otherwise it rescans the list. Outside two-pane mode it only applies a one-time
     * EXTRA_AUTO_SELECT_THREAD_ID request. The searching flag stops the fallback when the thread
     * has dropped out of the filtered results.
     */
    protected void updateListSelection(boolean searching) {
        boolean twoPaneVisible = false;
        if (threadAdapter != null && TabletUtils.isTablet()) {
            if (mActivity instanceof TabletMainActivity && ((TabletMainActivity) mActivity).isDualPaneShown()) {
                twoPaneVisible = true;
            }
        }
        if ((twoPaneMode || twoPaneVisible)) {
            // Out-of-range positions, including -1, give null here, so selectedPosition -1 leaves
            // selectionInvalidated false as well.
            Object selected = selectedPosition >= 0 && selectedPosition < listView.getCount() ? listView.getItemAtPosition(selectedPosition) : null;
            boolean selectionInvalidated = selectedPosition != ListView.INVALID_POSITION;
            if (selected instanceof MessageThreadState) {
                MessageThreadState thread = (MessageThreadState) selected;
                if (thread.dirty == lastSelectedActive && thread.lastReadMessageId == lastSelectedThreadId) {
                    selectionInvalidated = false;
                }
            }
            // When the dual pane is visible, the scan runs even if the selection is still valid.
            if (!selectionInvalidated && !twoPaneVisible) {
                return;
            }

            // emptySelectionCandidate records the first thread row (skipping headers) as the
            // last-resort target; position receives the row that matches the snapshot.
            int emptySelectionCandidate = -1;
            int position = -1;
            for (int i = 0; i < listView.getCount(); i++) {
                final Object o = listView.getItemAtPosition(i);

                if (o instanceof MessageThreadState) {
                    if (emptySelectionCandidate == -1) {
                        emptySelectionCandidate = i;
                    }
                    if (((MessageThreadState) o).active == lastSelectedActive && ((MessageThreadState) o).lastReadMessageId == lastSelectedThreadId) {
                        position = i;
                        break;
                    }
                }
            }

            if (position != -1) {
                setListSelection(position);
            } else if (searching) {
                //the thread we were looking at has been deleted or is no longer in the list
                return;
            } else {
                //fall back to down, then up
                boolean foundValidSelection = false;
                // Tries the same slot first and then the slot above. For example, if the thread at
                // row 5 disappears, row 5 (now the next thread) is tried before row 4, and a row
                // is accepted only if it is in the same section (all-threads or not) as the old
                // selection.
                for (int comparisonPosition : new int[] { selectedPosition, selectedPosition - 1 } ) {
                    if (comparisonPosition >= 0 && comparisonPosition < listView.getCount()) {
                        final Object validation = listView.getItemAtPosition(comparisonPosition);
                        if (validation instanceof MessageThreadState) {
                            if (lastSelectedInAllThreads == isAllThreadsPosition(comparisonPosition)) {
                                selectPosition(comparisonPosition);
                                foundValidSelection = true;
                                break;
                            }
                        }
                    }
                }

                if (!foundValidSelection) {
                    /**
                     * if we have no threads and the search box is empty,
                     * go to the composer
                     */
                    if (threads.isEmpty()) {
                        startComposer(true, 0, false, null, false);
                        return;
                    }
                    // Reached when rows moved sections or ran out; it selects the first thread row
                    // and opens the composer for it through selectPosition.
                    selectPosition(emptySelectionCandidate);
                }
            }
        } else if (pendingIntent.hasExtra("EXTRA_AUTO_SELECT_THREAD_ID")) {
            Bundle extras = pendingIntent.getExtras();
            long autoSelectThreadId = extras.getLong("EXTRA_AUTO_SELECT_THREAD_ID");
            LOGGER.debugWithThrowable("updateListSelection - EXTRA_AUTO_SELECT_THREAD_ID exists = "
                    + autoSelectThreadId, null);

            int positionOfThreadInListView = positionOfThread(autoSelectThreadId);
            if (positionOfThreadInListView == -1) {
                LOGGER.warnWithThrowable("updateListSelection - unable to find position of thread in ListView", null);
            } else {
                LOGGER.warnWithThrowable("updateListSelection - position in ListView of thread to be auto-selected = "
                        + positionOfThreadInListView, null);
                selectPosition(positionOfThreadInListView);
            }

            pendingIntent.removeExtra("EXTRA_AUTO_SELECT_THREAD_ID");
        }
    }

    /**
     * Converts a ListView position into an adapter position by subtracting the header views (the
     * search header and the viewers frame), then asks the concatenated adapter which section owns
     * it; for example, position 4 with 2 headers becomes adapter position 2.
     */
    private boolean isAllThreadsPosition(int position) {
        int headerCount = listView.getHeaderViewsCount();
        int adapterPos = position - headerCount;
        return MessageThreadListFragment.ALL_THREADS_ADAPTER.equals(threadAdapter.getAdapterKey(adapterPos));
    }

    /**
     * Stores pos as both selectedPosition and pendingPosition; pendingPosition is replayed by
     * onSyncVisibilityChanged when the pane mode flips. In two-pane mode it switches to single
     * choice and snapshots the thread at pos. Otherwise it clears choices and resets
     * selectedPosition to -1 while pendingPosition keeps pos.
     */
    protected void setListSelection(int pos) {
        selectedPosition = pos;
        pendingPosition = pos;
        if (listView != null) {
            if (twoPaneMode) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                Object selected = selectedPosition > 0 && selectedPosition < listView.getCount() ? listView.getItemAtPosition(selectedPosition) : null;
                if (selected instanceof MessageThreadState) {
                    MessageThreadState thread = (MessageThreadState) selected;
                    lastSelectedThreadId = thread.lastReadMessageId;
                    lastSelectedActive = thread.active;
                    lastSelectedInAllThreads = isAllThreadsPosition(selectedPosition);
                    threadAdapter.notifyDataSetChanged(); //update the selection state
                }
            } else {
                listView.clearChoices();
                // The switch to CHOICE_MODE_NONE is posted, so it runs on a later pass of the UI
                // thread after the clearChoices call above.
                listView.post(new Runnable(){

                    @Override
                    public void run() {
                        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                    }});
                // Redraws rows so the getView override in onCreateView drops the highlight.
                threadAdapter.notifyDataSetChanged(); //update the unselection state
                selectedPosition = -1;
            }
        }
    }

    /**
     * Computes a ListView position by counting rows: header views, then one header row plus one
     * row per suggested thread, then one header row plus one row per thread. Matching uses
     * lastReadMessageId. Example: 2 header views, 2 non-matching suggested threads, and threads
     * [A, B] with B the target give 2, 3, 4, 5, then 6 for A and 7 for B. Returns -1 when neither
     * list holds the id.
     */
    private int positionOfThread(long threadId) {
        int position = listView.getHeaderViewsCount();
        boolean found = false;
        if (!CollectionUtils.isCollectionEmpty(suggestedThreads)) {
            position++; //suggested thread header
            for (MessageThreadState m : suggestedThreads) {
                if (m.lastReadMessageId == threadId) {
                    found = true;
                    break;
                }
                position++;
            }
        }

        if (!found && !CollectionUtils.isCollectionEmpty(threads)) {
            position++; //threads header
            for (MessageThreadState m : threads) {
                if (m.lastReadMessageId == threadId) {
                    found = true;
                    break;
                }
                position++;
            }
        }

        return found ? position : -1;
    }

    /**
     * Only stores the toolbar on the new fragment; the views are built later in onCreateView.
     */
    public static MessageThreadListFragment newInstance(Toolbar toolbar) {
        MessageThreadListFragment fragment = new MessageThreadListFragment();

        fragment.toolbar = toolbar;

        return fragment;
    }

    @Override
    public void handleBackPressed() {
        super.handleBackPressed();
    }

    /**
     * Back first closes an active search and consumes the key; any other key, or back outside
     * search, is left to the caller.
     */
    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (searchController != null && searchController.tryExitSearch()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void triggerManualSync() {
        MessageSyncService.requestSync(getAccount());
    }

    @Override
    protected void triggerPullToRefreshSync() {
        MessageSyncService.requestSync(getAccount());
    }

    /**
     * These three actions are the ones that onFragmentIntent answers with a full reload.
     */
    @Override
    public void registerSyncActions(@NonNull IntentFilter filter) {
        filter.addAction("com.obnevio.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.action.MESSAGE_SEND_STARTED");
        filter.addAction("com.obnevio.action.THREAD_STATE_UPDATED");
    }

    /**
     * Moves the refresh spinner's resting point to getProgressEndOffset; it is called on every
     * scroll and on search-header layout because the offset depends on both.
     */
    @Override
    public void onRefreshEnded() {
        if (refreshLayout != null) {
            refreshLayout.setProgressViewEndTarget(true, getProgressEndOffset());
        }
    }

    @Override
    protected String getFragmentName() {
        return "MessageThreadListFragment";
    }

    @Override
    public int getDialogId() {
        // Base dialog id for this fragment; buildDialog answers 3751, the delete confirmation, and
        // returns null for any other id.
        return 3750;
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 3751:
                // The member count starts at 1 and is replaced by the size of the participant list
                // for the long-pressed thread when one is known; a count above 1 picks the
                // group-chat wording with the count filled in.
                int memberCount = 1;
                if (allThreadsAdapter != null && allThreadsAdapter.participants != null) {
                    final List<ThreadParticipant> participantsList = allThreadsAdapter.participants.get(selectedThreadId);
                    if (participantsList != null) {
                        memberCount = participantsList.size();
                    }
                }
                String message = memberCount > 1 ?
                    mActivity.getResources().getString(R.string.message_thread_delete_group_chat_message, Integer.toString(memberCount)) : mActivity.getResources().getString(R.string.message_thread_delete_chat_message);
                return new AlertDialog.Builder(mActivity)
                    .setMessage(message)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3751);
                            // Deletes the thread captured on long-press, passing the editable flag
                            // that was derived there.
                            new MessageUtil.DeleteThreadTask(mActivity, getAccount(), selectedThreadId, selectedThreadEditable).execute();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3751);
                        }
                    })
                    .create();
        }
        return null;
    }

    /**
     * twoPaneMode follows the visibility flag; reapplying pendingPosition restores or clears the
     * highlight for the new mode.
     */
    @Override
    public void onSyncVisibilityChanged(boolean visible) {
        twoPaneMode = visible;
        setListSelection(pendingPosition);
    }

    /**
     * ListView position of the selection, header rows included, or -1 for none.
     */
    protected int selectedPosition = -1;
    private int pendingPosition = -1;

    @Override
    public int getProgressEndOffset() {
        int offset = CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET;
        if (listView != null && listView.getFirstVisiblePosition() == 0) {
            offset = ViewUtils.getVisibleHeight(searchHeaderView) * 3 / 2;
            if (offset < CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET) {
                offset = CustomSwipeRefreshLayout.DEFAULT_PROGRESS_END_OFFSET;
            }
        }
        return offset;
    }

    /**
     * A new account needs a full reload with participants and drops the old selection.
     */
    @Override
    public void onActiveAccountChanged(@NonNull AbstractAccount account) {
        reloadThreads(true);
        setListSelection(-1);
    }

    @Override
    public String getSubtitle() {
        return "MessageThreadList";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Premium accounts get the "my messages" title; all other accounts get the work-chat
        // title.
        if (AppUtils.isPremiumActive(getAccount())) {
            updateTitle(mActivity.getString(R.string.profile_my_message));
        } else {
            updateTitle(mActivity.getString(R.string.work_chat));
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return TabletUtils.isTablet();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (TabletUtils.isTablet()) {
            updateEmptyState();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.delete_chat_thread:
            betterShowDialog(3751);
            return true;
        case R.id.thread_info:
            // Opens the composer in manage mode for the long-pressed thread rather than the
            // selected one.
            startComposer(false, selectedThreadId, false, null, true);
            return true;
        default:
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (contextMenuItem instanceof MessageThreadState) {
            mActivity.showingContextMenu(this);
            MenuInflater inflater = mActivity.getMenuInflater();
            inflater.inflate(R.menu.message_thread_context, menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Falls back to the activity's intent; the extras read below define the note or notebook
        // context passed to every composer launch.
        if (pendingIntent == null) {
            pendingIntent = mActivity.getIntent();
        }
        if (pendingIntent != null) {
            contextType = pendingIntent.getIntExtra("EXTRA_CONTEXT_TYPE", -1);
            noteGuid = pendingIntent.getStringExtra("EXTRA_NOTE_GUID");
            notebookGuid = pendingIntent.getStringExtra("EXTRA_NOTEBOOK_GUID");
            contextTitle = pendingIntent.getStringExtra("EXTRA_TITLE");
            isLinked = pendingIntent.getBooleanExtra("EXTRA_IS_LINKED", false);
            isBusiness = pendingIntent.getBooleanExtra("EXTRA_IS_BUSINESS", false);
        }

        rootView = inflater.inflate(R.layout.message_thread_list_layout, container, false);
        // Non-premium accounts show and initialise the layout's own toolbar and run
        // cleanupMessages; premium accounts hide the toolbar.
        if (!AppUtils.isPremiumActive(getAccount())) {
            rootView.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            initToolbar((Toolbar)rootView.findViewById(R.id.toolbar));
            ProfileDbManager.INSTANCE.cleanupMessages();
        } else {
            rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        final SwipeRefreshLayout refreshView = rootView.findViewById(R.id.pull_to_refresh_container);
        setupRefreshLayout(refreshView, this);
        listView = (ListView) rootView.findViewById(R.id.thread_list_list_view);
        listView.setOnScrollListener(this);
        emptyStateStub = rootView.findViewById(R.id.msg_thread_list_empty_state_view_stub);

        boolean isSearching = false;
        // Restores the search state written by onSaveInstanceState; searching is resumed further
        // down once the button has been laid out.
        if (savedInstanceState != null) {
            isSearching = savedInstanceState.getBoolean("MLSavedSearching", false);
            searchText = savedInstanceState.getString("MLSavedSearchString");
        }

        searchHeader = inflater.inflate(R.layout.messaging_search_button_layout, null, false);
        TextView textView = (TextView) searchHeader.findViewById(R.id.search_hint);
        textView.setText(R.string.message_search_hint);
        searchButton = searchHeader.findViewById(com.bun.miitmdid.R.id.search_button);
        newThreadButton = searchHeader.findViewById(R.id.new_thread_button);
        // This controller drives the header in the list; ThreadListUpdater replaces the header,
        // buttons and controller with the empty-state copies when there are no threads.
        searchController = new SearchBarController(mActivity, this, ((EvernoteFragmentActivity)mActivity).getString(R.string.message_search_hint), searchTextWatcher, searchHeader, searchButton, listView);

        searchController.setInsetsProvider(new SearchBarController.InsetsProvider() {

            @Override
            public int getBottomInset() {
                return ScreenUtils.dpToPx(25.0F);
            }

            @Override
            public int getTopInset() {
                return 0;
            }
        });
        // After search closes, the jump to row 0 is posted so it runs after the list has reacted
        // to the change.
        searchController.setCloseListener(new Runnable(){
            @Override
            public void run() {
                if (listView != null) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(0);
                        }
                    });
                }
            }
        });
        // Records the action mode so onDestroyView can finish it, and toggles refresh through
        // setRefreshEnabled: true while the mode exists, false once it ends.
        searchController.setActionModeCallback(new ActionMode.Callback(){

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                actionMode = mode;
                mActivity.setActionMode(mode);
                setRefreshEnabled(true);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                mActivity.setActionMode(null);
                setRefreshEnabled(false);
            }});
        searchButton.setOnClickListener(searchController);


        // Re-entering search is posted so it runs after the button's view is in place; the
        // button's parent is hidden while search mode is active.
        if (isSearching) {
            searchButton.post(new Runnable() {

                @Override
                public void run() {
                    searchController.startSearchMode(searchText);
                    ((View) searchButton.getParent()).setVisibility(View.GONE);
                }
            });
        }
        // The spinner offset depends on the header's height, so each header layout recomputes it;
        // onDestroyView finds this listener again through a view tag in order to remove it.
        ViewUtils.attachGlobalLayoutListener(searchHeader, new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                onRefreshEnded();
            }
        });

        searchHeaderView = searchHeader;

        listView.addHeaderView(searchHeaderView);

        hasNoteContext = contextType == ContextType.NOTE.getValue() || contextType == ContextType.NOTEBOOK.getValue();

        // The viewers layout starts hidden and is wrapped in a FrameLayout that carries
        // AbsListView layout parameters, as ListView header views need.
        viewersLayout = new LabeledViewPresenceLayout(mActivity, getAccount());
        viewersLayout.setVisibility(View.GONE);
        final AbsListView.LayoutParams textParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout parentView = new FrameLayout(mActivity);
        parentView.setLayoutParams(textParams);
        parentView.addView(viewersLayout);
        // Both headers are added before setAdapter, which older Android versions require; header
        // positions are what getHeaderViewsCount subtracts elsewhere.
        listView.addHeaderView(parentView);

        // Highlights the row whose adapter position equals selectedPosition minus the header
        // count; for example, selectedPosition 6 with 2 headers highlights adapter row 4.
        threadAdapter = new ConcatenatedAdapter(mActivity) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                View layout = view.findViewById(R.id.item_layout);
                if (layout != null) {
                    layout.setSelected(position == selectedPosition - listView.getHeaderViewsCount());
                }
                return view;
            }
        };
        listView.setAdapter(threadAdapter);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        registerForContextMenu(listView);

        // Viewer presence is only tracked for a note context; onDestroyView unregisters under the
        // same condition.
        if (contextType == ContextType.NOTE.getValue()) {
            getAccount().getActions().registerViewersListener(noteGuid, isLinked, isBusiness, viewersListener);
        }

        newThreadButton.setOnClickListener(newChatClickListener);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The first load fetches participants too, and the selection starts empty.
        reloadThreads(true);
        setListSelection(-1);

        if (contextType == ContextType.NOTE.getValue()) {
            Tracker.trackPageView("/workChat_note");
        } else if (contextType == ContextType.NOTEBOOK.getValue()) {
            Tracker.trackPageView("/workChat_notebook");
        } else {
            Tracker.trackPageView("/workChat");
        }

        // reset message count when enter message list
        WebSocketService.setMessageCount(0);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contextType == ContextType.NOTE.getValue()) {
            getAccount().getActions().getPresenceManager().unregisterViewersListener(noteGuid, viewersListener);
        }
        if (actionMode != null) {
            actionMode.finish();
        }

        // A failure removing the root listener is logged so the header listener below is still
        // removed.
        try {
            ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
            treeObserver.removeOnGlobalLayoutListener(this);
        } catch (Exception e) {
            LOGGER.errorWithThrowable("Couldn't remove global layout listener",e);
        }
        ViewTreeObserver treeObserver = searchHeaderView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = (ViewTreeObserver.OnGlobalLayoutListener) searchHeaderView.getTag(R.id.tag_view_tree_observer_on_global_layout_listener);
        treeObserver.removeOnGlobalLayoutListener(listener);
    }

    @Override
    public void onGlobalLayout() {
        // Only tablets record width changes; equal widths return at once.
        if (!TabletUtils.isTablet() || listView == null || rootView == null) {
            return;
        }
        int currentRootWidth = rootView.getWidth();
        if (currentRootWidth == lastRootWidth) {
            return;
        }
        lastRootWidth = currentRootWidth;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.sync:
            startPullToRefresh();
            Tracker.trackEvent("internal_android_click", "MessageThreadFragment", "sync", 0);
            return true;
        case R.id.settings:
            startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
            return true;
        case R.id.shared_notes:
            // Tablets open the right-drawer overview and phones open the shared-with-me screen,
            // both with fragment id 4050 and no animation.
            Class clazz = TabletUtils.isTablet() ? RightDrawerMessageNotesOverviewActivity.class : SharedWithMeActivity.class;
            ActivityLauncher launcher = new ActivityLauncher(clazz);
            launcher.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            launcher.putExtra("FRAGMENT_ID", 4050);
            dispatchFragmentAction(this, launcher.build(), -1, null);
            return true;
        case R.id.create_android_shortcut:
            Tracker.trackEvent("internal_android_option", "MessageThreadList", "createShortcut",0);
            // The shortcut intent uses the VIEW_MESSAGE_HOME action with NEW_TASK and CLEAR_TOP
            // flags, so launching it brings up the message home.
            Intent shortcutIntent = new Intent("com.obnevio.action.VIEW_MESSAGE_HOME").addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ShortcutHelper.create(getAccount(), mActivity.getString(R.string.work_chat),
                    shortcutIntent, R.drawable.ic_launcher_work_chat_shortcut, null, false, 48);
            return true;
        default:
            return false;
        }
    }

    @Override
    public int getMenuResId() {
        return R.menu.messages_home_activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToolbar();
        reloadThreads(true);

        // mark messages as viewed and clear the chat notification
        new Thread(new Runnable() {
            @Override
            public void run() {
                long lastMessageId = getAccount().getMessageUtil().getLastMessageId();
                getAccount().getSyncStatus().lastViewedMessageId.set(lastMessageId);
                getAccount().getSyncStatus().lastNotifiedMessageId.set(lastMessageId);

                MessageManager.getInstance()
                        .dismissNotification(getAccount(), Messages.MessageType.NEW_CHAT_MESSAGE);
            }
        }).start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Search is saved when the controller reports an active search, or when there is no
        // controller but a query exists.
        if ((searchController != null && searchController.isSearchActive())
                || (searchController == null && !TextUtils.isEmpty(searchText))) {
            outState.putBoolean("MLSavedSearching", true);
            outState.putString("MLSavedSearchString", searchText);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onRefreshEnded();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Builds the composer intent from the arguments plus the context fields read in onCreateView;
     * recipients are set only when a user is preset. New-thread launches are tracked by context
     * type before the intent is started with no animation and request code 3825.
     */
    protected void startComposer(boolean newThread, long threadId, boolean addDirectly, AvatarInfo addUser, boolean manageMode) {
        RecipientItem[] initialRecipients = null;
        if (addUser != null) {
            RecipientItem recipient = new RecipientItem(addUser);
            initialRecipients = new RecipientItem[] { recipient };
        }

        MessageComposerIntent.ComposerIntentBuilder builder = new MessageComposerIntent.ComposerIntentBuilder(mActivity);
        builder.setNewThread(newThread);
        builder.setThreadId(threadId);
        builder.setAddDirectly(addDirectly);
        builder.setContextType(contextType);
        builder.setNoteGuid(noteGuid);
        builder.setNotebookGuid(notebookGuid);
        builder.setIsLinked(isLinked);
        builder.setIsBusiness(isBusiness);
        builder.setTitle(contextTitle);
        builder.setManageMode(manageMode);
        builder.setRecipients(initialRecipients);
        builder.setRequestCode(3825);
        final Intent intent = builder.build();
        if (newThread) {
            if (contextType == ContextType.NOTE.getValue()) {
                Tracker.trackEvent("workChat", "new_chat", "share_note ", 0);
            } else if (contextType == ContextType.NOTEBOOK.getValue()) {
                Tracker.trackEvent("workChat", "new_chat", "share_notebook ", 0);
            } else {
                Tracker.trackEvent("workChat", "new_chat", "no_content ", 0);
            }
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startFragmentAction(intent);
    }

    /**
     * Highlights the row first and then opens the composer when the row is a thread; addDirectly
     * is true only for a dirty, inactive thread, the same rule as selectedThreadEditable.
     */
    protected void selectPosition(int position) {
        Object selected = listView.getItemAtPosition(position);
        setListSelection(position);
        if (selected instanceof MessageThreadState) {
            MessageThreadState thread = (MessageThreadState) selected;
            startComposer(false, thread.lastReadMessageId, thread.dirty && !thread.active, null, false);
        }
    }

    public void selectThread(long id) {
        // positionOfThread returns -1 for an unknown id, and that value goes straight to
        // selectPosition.
        int pos = positionOfThread(id);
        selectPosition(pos);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            selectPosition(position);
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        // Captures the thread and its editable flag before showing the menu; header rows return
        // false, so no menu is shown.
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            Object item = listView.getItemAtPosition(position);
            contextMenuItem = item;
            if (item instanceof MessageThreadState) {
                MessageThreadState thread = (MessageThreadState) item;
                selectedThreadId = thread.lastReadMessageId;
                selectedThreadEditable = thread.dirty && !thread.active;
                listView.showContextMenu();
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean onFragmentIntent(Context context, Intent receivedIntent) {
        if (receivedIntent == null || mbIsExited) {
            return false;
        }

        String action = receivedIntent.getAction();
        if ("com.obnevio.action.MESSAGE_SYNC_DONE".equals(action)
                || "com.obnevio.action.MESSAGE_SEND_STARTED".equals(action)
                || "com.obnevio.action.THREAD_STATE_UPDATED".equals(action)) {
            reloadThreads(true);
            onRefreshFailed(receivedIntent.getStringExtra("message"));
        }
        return true;
    }

    /**
     * Covers the searching case only: the no-results view is shown when a query is set and both
     * thread lists are empty, except on a tablet in landscape. It is inflated from its stub on
     * first use; the no-search empty state belongs to ThreadListUpdater.
     */
    public void updateEmptyState() {
        boolean noThreadsOrSuggestions = false;
        if (!TextUtils.isEmpty(searchText)) {
            noThreadsOrSuggestions = (this.threads == null || this.threads.isEmpty()) && (this.blockedThreads == null || this.blockedThreads.isEmpty());
        }
        if (noThreadsOrSuggestions && (!TabletUtils.isTablet() || mActivity.getResources().getConfiguration().
            orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            if (emptyListView == null) {
                emptyListView = emptyStateStub.inflate();
                TextView tv_icon = (TextView)emptyListView.findViewById(R.id.empty_list_icon);
                tv_icon.setText(R.string.puck_search);
                TextView tv_hint = (TextView)emptyListView.findViewById(R.id.empty_list_title);
                TextView tv_tip = (TextView)emptyListView.findViewById(R.id.empty_list_text);
                tv_hint.setText(R.string.help_no_chat_title);
                tv_tip.setText(R.string.help_no_chat_text);
            }
            emptyListView.setVisibility(View.VISIBLE);
        } else {
            if (emptyListView != null) {
                emptyListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Section keys in threadAdapter; isAllThreadsPosition compares against ALL_THREADS_ADAPTER to
     * tell sections apart.
     */
    static final String     ALL_THREADS_ADAPTER     = "ALL_THREADS_ADAPTER";
    static final String     BLOCKED_THREADS_ADAPTER = "BLOCKED_THREADS_ADAPTER";
    static final String     SUGGESTED_THREADS_ADAPTER = "SUGGESTED_THREADS_ADAPTER";
    static final String     SUGGESTED_PEOPLE_ADAPTER = "SUGGESTED_PEOPLE_ADAPTER";

    /**
     * Each call starts a new thread; refreshAll decides whether participants are fetched again and
     * replaced.
     */
    protected void reloadThreads(boolean refreshAll) {
        new Thread(new ThreadLoader(this, refreshAll)).start();
    }

    /**
     * Shows at most 5 related people under a header row at position 0, so item positions are
     * shifted by one. For example, 8 people give a count of 6, position 3 shows person 2, and 0
     * people give 0 rows with no header.
     */
    public static class SuggestedPeopleAdapter extends RecipientListAdapter {

        protected Activity activity;

        public SuggestedPeopleAdapter(Activity activity) {
            super(activity, RecipientProviderType.RelatedPeople, new HashSet<>(), R.layout.message_recipient_item);
            this.activity = activity;
        }

        @Override
        public int getCount() {
            int rcount = super.getCount();
            return rcount == 0 ? 0 : Math.min(rcount, 5) + 1; //max 5 people, plus header
        }

        @Override
        public Object getItem(int position) {
            // Position 0, the header, maps to person 0 as well.
            return super.getItem(position == 0 ? 0 : position - 1); //return first related person for header
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                View v = activity.getLayoutInflater().inflate(R.layout.message_thread_list_header_item, parent, false);
                TextView title = v.findViewById(R.id.title);
                title.setText(R.string.suggested_people);
                v.setBackgroundResource(R.drawable.bg_header_snippet);
                return v;
            } else {
                final View view = super.getView(position - 1, convertView, parent);
                view.setBackgroundResource(ThemeUtils.getAttrResourceId(context, R.attr.bgPrimaryDrawable));
                return view;
            }
        }

        /**
         * The header row cannot be clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            return position != 0;
        }

    }
}
