/*
 * Shows the notes that match a search as a grouped, sortable list inside SearchActivity, with a
 * refine-search header, an empty-state panel, an optional link to search another signed-in
 * account, and a timed upsell header. createView restores the query, filter mode and linked
 * notebook from saved state or arguments and loads the persisted sort order; onResume then calls
 * runFilterUpdate, which refreshes the filter summary off the main thread and starts
 * CreateEntityHelper. A sort change, from the options menu or an RxBus event, goes through
 * setSortMode to message 2. That message builds a new NoteListAdapter on a background thread under
 * searchLock and swaps it in on the main thread through createAdapter2. The fields searchQuery,
 * filterBy, linkedNotebook and sortCriteria are shared state: createEntityHelper reads them to
 * build each query, and they are also copied into note, refine-search and shortcut intents.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.avatar.AvatarImageView;
import com.evernote.ui.GroupedListAdapter;
import com.evernote.ui.helper.LinkedNoteCursor;
import com.evernote.ui.helper.NoteViewBinder;
import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.helper.NoteCursorHelper;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.util.UpsellUtils;
import com.evernote.util.ViewUtils;
import com.evernote.util.DialogUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.ShortcutHelper;
import com.evernote.util.TimeUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.QueryUtils;
import com.obnevio.eldaren.R;
import com.obnevio.paywall.dialog.AiPayWallController;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.search.bean.SearchRxBean;

import bus.RxBus;
import paywall.PayWallDiscounts;
import logging.TaggedLogger;
import reporting.ErrorReporter;
import eldaren.nav.EldarenIntents;
import tiers.ServiceLevel;

/**
 * Implements OnGlobalLayoutListener so that one listener, registered in createView, can forward
 * every layout pass to both padding helpers.
 */
public class SearchResultsListFragment extends NoteListFragment implements ViewTreeObserver.OnGlobalLayoutListener
{

    protected static final TaggedLogger LOG = TaggedLogger.forName(SearchResultsListFragment.class.getSimpleName());


    /**
     * Both helpers are null until createView creates them. onResume, onConfigurationChanged and
     * onGlobalLayout call them without a null check, so those callbacks expect the view to exist.
     */
    private ContentWidthPadding listLayoutHelper;
    private ContentWidthPadding emptyLayoutHelper;

    /**
     * Held by each background thread that message 2 starts. Two quick sort changes therefore build
     * their adapters one after the other, never at the same time.
     */
    protected final Object searchLock = new Object();
    /**
     * Filter mode passed to NoteCursorHelper.setQuery. It is saved under "filterBy", restored in
     * createView, and put into shortcut intents.
     */
    protected int filterBy;
    /**
     * Current search text. It comes from saved state, from the "KEY" argument, or from
     * getDefaultSearchKey when both are absent.
     */
    private String searchQuery;
    private ImageView emptyListImage;
    private TextView emptyListTitle, emptyListText2;


    protected View refineSearchContainer;
    protected View mainRefineSearchContainer;
    private View refineSearchOverlay;
    private View mainActionModeOverlay;
    private View emptyViewContainer = null;
    protected SearchActivity searchActivity;

    /**
     * This default holds only until createView loads the persisted sort order.
     */
    @NonNull
    protected NoteListAdapter.SortOrder sortCriteria = NoteListAdapter.SortOrder.BY_TITLE_AZ;

    /**
     * Notebook GUID used to scope the query. A non-empty value marks the list as linked in
     * createView. createEntityHelper drops the value when the activity's search scope is 2.
     */
    protected String linkedNotebook;
    protected boolean isBusiness2;
    protected Handler backgroundHandler = uiHandler;
    /**
     * Runs on the main looper because the result is applied to views. It handles only what == 2,
     * the sort-change message sent by setSortMode.
     */
    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg)
        {
            // Messages that arrive after exit or detach are dropped, because the handling below
            // needs mActivity and the views.
            if (getExited() || !isAttachedToActivity())
            {
                return;
            }
            switch (msg.what) {
                case 2:
                    LOG.infoWithThrowable(
                            new StringBuilder("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=").append(sortCriteria).toString(),
                            null
                    );
                    setRefreshing(true);

                    // A new thread is started for each message, so the query that
                    // createEntityHelper runs does not block the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            synchronized (searchLock) {
                                // Checked again after taking the lock, because the fragment may
                                // have exited while this thread waited behind an earlier rebuild.
                                if (getExited()) {
                                    return;
                                }
                                final NoteListAdapter noteCursor = createEntityHelper(false, false);
                                // Posted back to the main thread, because setListAdapter and
                                // createAdapter2 change views.
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        // If the fragment went away while the query ran, the new
                                        // adapter is closed here so its cursor is not left open. A
                                        // null adapter leaves the current list unchanged.
                                        if (getExited() || !isAttachedToActivity() || noteCursor == null) {
                                            if (noteCursor != null) {
                                                noteCursor.close();
                                            }
                                            return;
                                        }
                                        setRefreshing(false);
                                        mActivity.closeContextMenu();

                                        // The old adapter is closed before it is replaced, so only
                                        // one query result stays open at a time.
                                        if (noteListAdapter != null) {
                                            noteListAdapter.close();
                                        }
                                        setListAdapter(noteCursor);
                                        // Passes false for scrollTo. Because listAdapter already
                                        // exists by now, createAdapter2 takes its setData branch
                                        // and keeps the same GroupedListAdapter.
                                        createAdapter2(noteCursor,false);

                                    }
                                });
                            }

                        }
                    }).start();

                    Tracker.trackEvent(
                            "internal_android_view_opts",
                            "SearchResultsListFragment",
                            "changeListSort" + sortCriteria,
                            0L
                    );
                    break;
            }
        }
    };
    private AvatarImageView avatarImage;
    private TextView otherAccountText;
    private View businessBadgeBackground, switchToOtherView;

    /**
     * Builds the view and sets up state. searchActivity must be assigned before the state restore,
     * because getDefaultSearchKey and syncSearchState call into it. The cast fails if the host is
     * not a SearchActivity.
     */
    @Override
    protected View createView(
            LayoutInflater layoutinflater,
            ViewGroup viewgroup,
            Bundle bundle,
            boolean empty
    )
    {
        setDisplayMode(0);

        ViewGroup listContainer = (ViewGroup) layoutinflater.inflate(R.layout.search_results_list_fragment, viewgroup, false);
        setListContainer(listContainer);
        listView = (ListView) listContainer.findViewById(R.id.note_list_listview);
        searchActivity = (SearchActivity) mActivity;
        // Gives the activity a back-reference to this fragment.
        searchActivity.resultsFragment = this;

        Toolbar toolbar = (Toolbar) listContainer.findViewById(R.id.toolbar);
        initToolbar(toolbar);

        mainRefineSearchContainer = listContainer.findViewById(R.id.refine_search_container);
        mainActionModeOverlay = listContainer.findViewById(R.id.refine_search_action_mode_overlay);
        emptyViewContainer = listContainer.findViewById(R.id.empty_view_container);

        emptyListImage = (ImageView) listContainer.findViewById(R.id.empty_list_image_view);
        emptyListTitle = (TextView) listContainer.findViewById(R.id.empty_list_title);
        emptyListText2 = (TextView) listContainer.findViewById(R.id.empty_list_text);

        switchToOtherView = listContainer.findViewById(R.id.empty_switch_to_other_view);
        avatarImage = (AvatarImageView) listContainer.findViewById(R.id.avatar);
        otherAccountText = (TextView) listContainer.findViewById(R.id.search_other_account_text);
        businessBadgeBackground = listContainer.findViewById(R.id.business_badge_background);
        // Two accounts signed in is read as dual account mode.
        switchToOtherView.setVisibility(ServiceLocator.accountManager().hasMultipleAccounts() ? View.VISIBLE : View.GONE);

        // Lets long-pressing a list row open the context menu.
        registerForContextMenu(listView);

        dataHelper = dataHelper.withReminderOptions(dataHelper.getBaseOptions(), false, false);

        // Any exception in the header setup and state restore is logged, and the method carries on
        // with whatever fields were already set.
        try {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View header = inflater.inflate(R.layout.refine_search, null);
            refineSearchContainer = header.findViewById(R.id.refine_search_container);
            refineSearchOverlay = header.findViewById(R.id.refine_search_action_mode_overlay);
            TextView refineSearch = (TextView) header.findViewById(R.id.refine_search);
            // This refine-search header is the first header, so list positions include it;
            // onAdapterItemClick maps positions through getChildId.
            listView.addHeaderView(header);

            AccountManager accountManager= ServiceLocator.accountManager();
            // With several accounts, only the first account other than the current one gets a
            // header. The break below stops the loop after it, so a third account never adds a
            // second header.
            if(accountManager.hasMultipleAccounts()) {
                View header1 = LayoutInflater.from(mActivity).inflate(R.layout.search_list_fragment_list_header, null);
                for (final AbstractAccount account : accountManager.getAccounts(false)) {
                    if (account.equals(getAccount())) {
                        continue;
                    }

                    TextView otherAccountText = (TextView) header1.findViewById(R.id.search_other_account_text);
                    AvatarImageView avatarImage = (AvatarImageView) header1.findViewById(R.id.avatar);
                    View businessBadgeBackground = header1.findViewById(R.id.business_badge_background);

                    // Each change is made twice: once to the list header copy and once to the
                    // empty-view copy (the this.* fields). Both places then show either the badge
                    // or the avatar for the same account.
                    if (account.isInvalid()) {
                        businessBadgeBackground.setVisibility(View.VISIBLE);
                        this.businessBadgeBackground.setVisibility(View.VISIBLE);
                        avatarImage.setVisibility(View.GONE);
                        this.avatarImage.setVisibility(View.GONE);
                    } else {
                        businessBadgeBackground.setVisibility(View.GONE);
                        this.businessBadgeBackground.setVisibility(View.GONE);
                        avatarImage.setVisibility(View.VISIBLE);
                        this.avatarImage.setVisibility(View.VISIBLE);
                        avatarImage.setAccount(account);
                        this.avatarImage.setAccount(account);
                    }

                    // Copies the current intent, sets the search-result action and fresh search
                    // extras, and puts the other account into it. The same search is then opened
                    // under that account.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(mActivity.getIntent());
                            intent.setAction("com.obnevio.action.VIEW_SEARCH_RESULT");
                            intent.putExtras(searchActivity.buildSearchExtras(0, null, account.isInvalid(), false));

                            ServiceLocator.accountManager().putAccountInIntent(intent, account);
                            startActivity(intent);
                        }
                    };

                    // Both TextViews get the same label and listener, so the list header and the
                    // empty view behave the same.
                    for (TextView textView : new TextView[]{otherAccountText, this.otherAccountText}) {
                        textView
                                .setText(mActivity.getString(
                                                R.string.search_other_account_notes,
                                                account.getAccountInfo().getDisplayName()
                                        ));
                        textView.setOnClickListener(onClickListener);
                    }

                    listView.addHeaderView(header1);
                    break;
                }
            }

            // Read before the state restore, because syncSearchState and the default filter choice
            // below both use it.
            isBusiness2 = searchActivity.isBusiness();
            // Saved state takes priority over arguments. Note that the two use different keys:
            // "searchQuery", "filterBy" and "linkedNB" here, against "KEY", "FILTER_BY" and
            // "LINKED_NB" in the arguments.
            if (bundle != null && !bundle.isEmpty()) {
                searchQuery = bundle.getString("searchQuery");
                filterBy = bundle.getInt("filterBy");
                linkedNotebook = bundle.getString("linkedNB");
            } else {
                Bundle args = getArguments();
                if (args != null) {
                    searchQuery = args.getString("KEY");
                    // Called after searchQuery is set, so the activity's filters are rebuilt from
                    // the query just read.
                    syncSearchState();
                    filterBy = args.getInt("FILTER_BY");
                    linkedNotebook = args.getString("LINKED_NB");
                    // Removes the query from the arguments. A later createView with an empty
                    // bundle then finds no "KEY" and falls through to getDefaultSearchKey.
                    args.remove("KEY");
                }
            }

            if (!TextUtils.isEmpty(linkedNotebook)) {
                setLinkedNotebook(true);
            }

            // Only the filter modes 0, 7, 9 and 3 are rewritten; any other mode is kept. For
            // example, with filterBy 0, not business, and a non-empty default key, filterBy
            // becomes 3 (or 9 for business). With an empty key it becomes 0 (or 7 for business).
            if (searchQuery == null) {
                searchQuery = getDefaultSearchKey();
                if (filterBy == 0
                        || filterBy == 7
                        || filterBy == 9
                        || filterBy == 3) {
                    if (!TextUtils.isEmpty(searchQuery)) {
                        filterBy = isBusiness2
                                ? 9
                                : 3;
                    } else {
                        filterBy = isBusiness2
                                ? 7
                                : 0;
                    }
                }
            }

            // No adapter exists yet, so hasResults is false and both refine-search containers
            // start hidden.
            updateRefineSearchVisibility();
        } catch (Exception ex) {
            LOG.errorWithThrowable(ex.getLocalizedMessage(), null);
        }

        // Uses the key "searchResults", the same key setSortMode saves under. BY_DATE_UPDATED_91
        // is used when nothing is stored.
        sortCriteria = NoteListAdapter.SortOrder.load("searchResults", NoteListAdapter.SortOrder.BY_DATE_UPDATED_91);

        // Size sort is not kept for linked lists. The replacement is held in memory only and is
        // not saved back.
        if (isLinkedNotebook() && sortCriteria == NoteListAdapter.SortOrder.BY_NOTE_SIZE) {
            LOG.warnWithThrowable(
                    "loadCurrentSortCriteria - isLinked/isBusinessNB is true and sorting by size; defaulting to sorting by recently updated",
                    null
            );
            sortCriteria = NoteListAdapter.SortOrder.BY_DATE_UPDATED_91;
        }

        // Built once at view creation and captured by both click listeners. Later sort or filter
        // changes do not update it, so the refine-search screen gets the values from this moment.
        final Bundle bundle1 = new Bundle();
        bundle1.putString("SEARCH_QUERY", searchQuery);
        bundle1.putInt("SORT_CRITERIA", sortCriteria.ordinal());
        bundle1.putInt("FILTER_BY", filterBy);

        refineSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Only the header inside the list clears the selection before opening refine
                // search; the main container does not.
                resetSelection();
                searchActivity.showRefineSearch(bundle1, false, "SearchResultsListFragment");
            }
        });

        mainRefineSearchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                searchActivity.showRefineSearch(bundle1, false, "SearchResultsListFragment");
            }
        });

        if (refineSearchOverlay != null) {
            refineSearchOverlay.setSoundEffectsEnabled(false);
        }

        if (mainActionModeOverlay != null) {
            mainActionModeOverlay.setSoundEffectsEnabled(false);
        }

        // The list is marked linked if either flag is set. The size-sort check above ran before
        // this, so it saw only the linked-notebook flag.
        setLinkedNotebook(isLinkedNotebook() | isBusiness2);
        listLayoutHelper = new ContentWidthPadding(mActivity, listView);
        emptyLayoutHelper = new ContentWidthPadding(mActivity, emptyViewContainer);

        // Removed again in onDestroyView. Both ContentWidthPadding helpers are driven from this single
        // listener.
        listContainer.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return listContainer;
    }



    /**
     * Saves the first visible position and the pixel top of its row. For example, position 5
     * scrolled 30 px up saves 5 and -30. createAdapter2 reads the same keys back. If listView is
     * null, both values are saved as 0.
     */
    @Override
    public Intent saveScrollPosition(Intent intent)
    {
        if (listView == null) {
            intent.putExtra("SCROLL_POSITION", 0);
            intent.putExtra("SCROLL_OFFSET_TOP", 0);
            return intent;
        }

        int index = listView.getFirstVisiblePosition();
        View firstItemView = listView.getChildAt(0);
        int top = firstItemView == null
                ? 0
                : firstItemView.getTop();

        intent.putExtra("SCROLL_POSITION", index);
        intent.putExtra("SCROLL_OFFSET_TOP", top);

        return intent;
    }

    /**
     * Does nothing if the order is unchanged. Otherwise it tracks the choice, updates the field,
     * tells the superclass, queues the rebuild message and persists the order for the next
     * createView.
     */
    @Override
    protected void setSortMode(@NonNull NoteListAdapter.SortOrder sortOrder)
    {
        if (sortCriteria != sortOrder) {
            Tracker.trackEvent("note_list", "note_list_sort", sortOrder.getAnalyaticsLabel(), 0L);
            sortCriteria = sortOrder;
            changeSortCriteria(sortOrder);
            messageHandler.sendEmptyMessage(2);
            NoteListAdapter.SortOrder.save("searchResults", sortCriteria);
        }
    }

    /**
     * Converts a list position, which counts headers and group rows, into the index inside
     * noteListAdapter that handleNoteClick and onItemClick expect.
     */
    @Override
    protected void onAdapterItemClick(View view, int position, long id)
    {
        LOG.debugWithThrowable("onAdapterItemClick()::position=" + position + "id=" + id, null);
        position = listAdapter.getChildId(position);
        if (isActionModeActive()) {
            handleNoteClick(position, view, false);

            // Written at error level, but it only reports whether the note is now among
            // selectedNoteGuids.
            LOG.errorWithThrowable(new StringBuilder("onListViewAdapterItemClick - positionInAdapter = ").append(position)
                    .append("; contains = ").append(selectedNoteGuids.containsKey(Integer.valueOf(position))).toString(), null);
        } else {
            onItemClick(position, view);
        }
    }

    /**
     * The first call creates the GroupedListAdapter around a NoteViewBinder and restores the
     * scroll position from the arguments. Later calls reuse it through setData and reattach it if
     * the ListView lost it. After that, the empty panel or the list is shown.
     */
    @Override
    public void createAdapter2(NoteListAdapter modifier, boolean scrollTo)
    {
        if (listAdapter == null) {
            // If no adapter exists yet and no data is given, the method returns before any view is
            // changed.
            if (modifier == null) {
                LOG.infoWithThrowable("createAdapter()::cursor == null", null);
                return;
            }

            listAdapter = new GroupedListAdapter(modifier, new NoteViewBinder(
                    mActivity,
                    getAccount(),
                    this,
                    getAvatarCache(),
                    backgroundHandler,
                    modifier,
                    isLinkedNotebook()
            ));
            listView.setAdapter(listAdapter);
            // -1 means no saved position. For example, arguments with SCROLL_POSITION 5 and
            // SCROLL_OFFSET_TOP -30 put row 5 thirty pixels above the top edge.
            if (getArguments() != null && getArguments().getInt("SCROLL_POSITION", -1) != -1) {
                int index = getArguments().getInt("SCROLL_POSITION", 0);
                int offset = getArguments().getInt("SCROLL_OFFSET_TOP", 0);
                listView.setSelectionFromTop(index, offset);
            }
        } else {
            if (listView.getAdapter() == null) {
                listView.setAdapter(listAdapter);
            }
            listAdapter.setData(modifier);
        }

        Tracker.trackSearchResults(filterBy, sortCriteria, modifier.getCount());

        if (listAdapter.isEmpty()) {
            // The offline to-do title is used only when there are pending search terms, to-do
            // search is available and the network is unreachable. In that case the image is left
            // as it was; otherwise the generic search image and title are set.
            if (!(searchActivity != null && searchActivity.pendingSearchTerms != null && !searchActivity.pendingSearchTerms.isEmpty() && QueryUtils.isTodoSearchAvailable() && ScreenUtils.isNetworkUnreachable(mActivity))) {
                emptyListImage.setImageResource(R.drawable.ic_search_empty);
                emptyListImage.setVisibility(View.VISIBLE);
                emptyListTitle.setText(R.string.help_no_notes_search_title);
            } else {
                emptyListTitle.setText(R.string.help_no_offline_todo_notes_search_title);
            }
            emptyListText2.setText(mActivity.getString(R.string.help_no_notes_search_text));

            listView.setVisibility(View.GONE);
            emptyViewContainer.setVisibility(View.VISIBLE);
        } else {
            emptyViewContainer.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Shows the upsell only when the paywall reports no upsell needed, an upsell is
            // available, and 24 hours have passed since the last one. For example, last shown 10
            // hours ago gives false, and no header is added.
            boolean showUpsell = !AiPayWallController.INSTANCE.isUpsellNeeded() && UpsellUtils.isUpsellAvailable()
                    && TimeUtils.hasElapsed(
                            Pref.upsellLastShown.value().longValue(),
                            TimeUtils.hoursToMillis(24)
                    );
            if (showUpsell) {
                // Stamps the show time, so the next header cannot appear for another 24 hours, and
                // then bumps the counter.
                Pref.upsellLastShown.update();
                int upsellState = UpsellUtils.upsellState;
                Pref.upsellCounter.update();
                // Switches the refine header to a rounded-top background to join the upsell
                // header. Either upsell button restores the plain background.
                refineSearchContainer.setBackgroundResource(R.drawable.secondary_background_rounded_top);

                showUpsellHeader(new UpsellHolder() {});
            }
        }
        // Run after the adapter is set, so the refine-search containers appear once results exist.
        updateRefineSearchVisibility();

        setupListView();

        setRefreshing(false);
    }

    protected void setSearchActivity(Activity activity)
    {
        searchActivity = (SearchActivity) activity;
    }

    /**
     * Ignores forSummary and builds and queries the adapter on the calling thread. Hiding the
     * progress bar is posted to the main thread, because it changes a view.
     */
    @Override
    public NoteListAdapter buildEntityHelper(boolean forSummary)
    {
        NoteListAdapter entityHelper = createEntityHelper(false, false);
        messageHandler.post(new Runnable() {
            @Override
            public void run()
            {
                if (searchActivity != null) {
                    searchActivity.setSmoothProgressBarVisibility(false);
                }
            }
        });
        return entityHelper;
    }

    /**
     * Asks the activity to build the query string. It requires searchActivity to be set.
     */
    protected String getDefaultSearchKey()
    {
        return searchActivity.buildSearchQuery(true, true);
    }

    /**
     * Both parameters are ignored; the query comes from filterBy, searchQuery, linkedNotebook and
     * sortCriteria. The returned adapter has already run query(0), so callers should be off the
     * main thread and must close it, as message 2 does.
     */
    @Override
    public NoteListAdapter createEntityHelper(boolean isFilterReset, boolean shouldDefaultSearch)
    {
        NoteCursorHelper helper = new NoteCursorHelper(getAccount());
        String notebookGuid = (searchActivity != null
                && searchActivity.getSearchScope() == 2)
                ? null
                : linkedNotebook;
        helper.setQuery(filterBy, searchQuery, notebookGuid, true, isLinkedNotebook());

        boolean shouldGroupByNotebook;
        // Notebook and size orders give a flat list. For example, BY_TITLE_AZ passes true and the
        // results are grouped, while BY_NOTE_SIZE passes false.
        switch (sortCriteria) {
            case BY_NOTEBOOK_AZ:
            case BY_NOTE_SIZE:
                shouldGroupByNotebook = false;
                break;
            default:
                shouldGroupByNotebook = true;
                break;
        }

        NoteListAdapter entityHelper;
        // Linked lists use LinkedNoteCursor with the same arguments; others use a plain
        // NoteListAdapter.
        if (isLinkedNotebook()) {
            entityHelper = new LinkedNoteCursor(getAccount(), 0, sortCriteria, helper, shouldGroupByNotebook);
        } else {
            entityHelper = new NoteListAdapter(getAccount(), 0, sortCriteria, helper, shouldGroupByNotebook);
        }
        entityHelper.query(0);
        return entityHelper;
    }

    protected String getCurrentSearchTitle()
    {
        return searchActivity.getSearchTitle();
    }

    protected boolean hasResults()
    {
        return listAdapter != null && !listAdapter.isEmpty();
    }

    /**
     * Works as a pair with dismissSkittles: leaving multi-select hides both action-mode overlays
     * and clears the checked rows.
     */
    @Override
    protected void exitMultiSelect()
    {
        super.exitMultiSelect();
        if (refineSearchOverlay != null) {
            refineSearchOverlay.setVisibility(View.GONE);
        }
        if (mainActionModeOverlay != null) {
            mainActionModeOverlay.setVisibility(View.GONE);
        }
        listView.clearChoices();
    }

    /**
     * Reloads only when the new query, once normalized, matches the current one. A different query
     * does nothing here. Passing false skips the filter-summary refresh.
     */
    public void onSearchQueryChanged(String query)
    {
        if (TextUtils.equals(
                QueryUtils.normalize(query, true, true),
                QueryUtils.normalize(searchQuery, true, true)
        )) {
            new CreateEntityHelper().execute(false);
        }
    }

    /**
     * Replaces whatever the view's filter_summary child held with a new view from the summary.
     * Views without that child are skipped.
     */
    protected void showFilterSummary(View view, FilterSummary summary)
    {
        if (view == null || summary == null) {
            return;
        }

        LinearLayout filterSummaryLayout = (LinearLayout) view.findViewById(R.id.filter_summary);
        if (filterSummaryLayout != null) {
            filterSummaryLayout.removeAllViews();
            filterSummaryLayout.addView(summary.createView(mActivity));
            filterSummaryLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the activity's query-changed flag and rebuilds its filters on the calling thread. In
     * createView that is the main thread, unlike UpdateFilters, which does the same work in the
     * background.
     */
    protected void syncSearchState()
    {
        searchActivity.setQueryChanged(false);
        searchActivity.updateFilters(searchQuery, isBusiness2);
    }

    /**
     * index is a position inside noteListAdapter. The note opens with the query, sort order,
     * scroll position and linked-notebook values it needs to rebuild the same result list.
     */
    @Override
    public void onItemClick(int index, @Nullable View itemView)
    {
        Intent intent = new Intent();

        String savedSearchTitle = getCurrentSearchTitle();
        // Adds a single trailing asterisk. For example, "Recipes" becomes "Recipes*" and
        // "Recipes*" is unchanged; null and empty titles stay as they are.
        if (!TextUtils.isEmpty(savedSearchTitle)) {
            if (!savedSearchTitle.endsWith("*")) {
                savedSearchTitle += "*";
            }
        }

        String noteGuid = noteListAdapter.getString(index, 0);
        intent.putExtra("GUID", noteGuid);
        intent.putExtra("NAME", noteListAdapter.getString(index, 1));
        intent.putExtra("EXTRA_KEY", savedSearchTitle);
        intent.putExtra("POSITION", index);
        String notebookGuid = noteListAdapter.getNotebookGuid(index);
        // The notebook GUID goes under the linked key only if the lookup says the note is linked.
        // If the lookup throws, isSharedNote stays false and the GUID is sent as NOTEBOOK_GUID.
        if (notebookGuid != null) {
            boolean isSharedNote = false;
            try {
                isSharedNote = getAccount().noteHelper().isLinkedNote(noteGuid);
            } catch (Exception e) {
                // Ignored
            }
            intent.putExtra(isSharedNote ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
        }
        intent.putExtra("KEY", searchQuery);
        // The note screen gets filter mode 9 or 3 based only on the business flag, whatever
        // filterBy currently holds.
        if (isBusiness2) {
            intent.putExtra("FILTER_BY", 9);
        } else {
            intent.putExtra("FILTER_BY", 3);
        }
        intent.putExtra("SHOW_LEFT_FRAGMENT", true);
        intent.putExtra("IS_BUSINESS_NB", isBusiness2);
        intent.putExtra("SORT_CRITERIA", sortCriteria.ordinal());
        intent.putExtra("ACTION_CAUSE", 8);
        if (!TextUtils.isEmpty(linkedNotebook)) {
            intent.putExtra("LINKED_NB", linkedNotebook);
        }

        saveScrollPosition(intent);

        intent.setClass(mActivity.getApplicationContext(), EldarenIntents.NoteRouter.getNoteActivity());
        // Opens the note screen from the router through startActivityForResult, with request code
        // 2101.
        startActivityForResult(intent, 2101);

        if (savedSearchTitle != null && !TextUtils.isEmpty(savedSearchTitle)) {
            Tracker.trackEvent(
                    "internal_android_click",
                    ((EvernoteFragmentActivity) mActivity).getClass().getSimpleName(),
                    "note_search",
                    0L
            );
        } else {
            Tracker.trackEvent(
                    "internal_android_click",
                    ((EvernoteFragmentActivity) mActivity).getClass().getSimpleName(),
                    "note",
                    0L
            );
        }
        // Always throws a NullPointerException, which is only printed.
        try {
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getSubtitle()
    {
        return "SearchResultsListFragment";
    }

    /**
     * This fragment has no flags: getFlag returns null for every name, and consumePendingFlag
     * returns false.
     */
    @Override
    public Boolean getFlag(String flag)
    {
        return null;
    }

    @Override
    public boolean consumePendingFlag(String flag)
    {
        return false;
    }

    /**
     * With a query, UpdateFilters refreshes the filters and summary in the background and then
     * starts CreateEntityHelper(false). Without one, CreateEntityHelper(true) fetches the summary
     * itself. Either way the summary is fetched once and onAccountChangedHook runs once.
     */
    protected void runFilterUpdate()
    {
        if (!TextUtils.isEmpty(searchQuery)) {
            new UpdateFilters().execute(searchQuery, Boolean.valueOf(isBusiness2));
        } else {
            new CreateEntityHelper().execute(true);
        }
    }

    @Override
    public View getListView()
    {
        return listView;
    }

    /**
     * Sets searchActivity as soon as the fragment attaches, before createView runs.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        setSearchActivity(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        listLayoutHelper.onConfigurationChanged();
        emptyLayoutHelper.onConfigurationChanged();
    }

    /**
     * Registered for the fragment's whole lifetime, not just while its view exists, so rx can
     * arrive while the view is gone. The message handler guards against that case.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        RxBus.getInstance().register(this);
    }

    /**
     * Id 451 builds the shortcut dialog requested from the options menu. Any exception while
     * building it is logged and null is returned. All other ids go to the superclass.
     */
    @Override
    public Dialog onCreateDialog(int id)
    {
        if (id == 451) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                LayoutInflater inflater = mActivity.getLayoutInflater();
                final View rootView = inflater.inflate(R.layout.note_list_shortcut_dialog, null);
                builder.setView(rootView);
                builder.setTitle(R.string.shortcut_title);

                final EditText titleField = (EditText) rootView.findViewById(R.id.shortcut_title);

                titleField.setText(getCurrentSearchTitle());

                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which)
                    {
                        Context context = Evernote.getAppContext();
                        String shortcutTitle = ((ErrorReporter) null).getText(titleField);

                        // If the title is blank, the default shortcut title string is used.
                        if (TextUtils.isEmpty(shortcutTitle)) {
                            shortcutTitle = context.getString(R.string.shortcut_search_title_default);
                        }

                        Intent intent = new Intent(context, SearchActivity.class);
                        intent.setAction("com.obnevio.action.VIEW_SEARCH_RESULT");
                        // NEW_TASK lets the launcher start the activity outside an existing task;
                        // CLEAR_TOP removes any activities above a running SearchActivity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        // The key is rebuilt from the activity's current state through
                        // getDefaultSearchKey, not taken from searchQuery.
                        intent.putExtra("KEY", getDefaultSearchKey());
                        intent.putExtra("NAME", shortcutTitle);
                        intent.putExtra("FILTER_BY", filterBy);

                        ServiceLocator.accountManager().putAccountInIntent(intent, getAccount());

                        // Only a null GUID is left out; an empty string is still put into the
                        // intent.
                        if (linkedNotebook != null) {
                            intent.putExtra("LINKED_NB", linkedNotebook);
                        }

                        ShortcutHelper.createShortcut(
                                getAccount(),
                                shortcutTitle,
                                intent,
                                R.drawable.ic_launcher_shortcut,
                                null,
                                true
                                                     );

                        dlg.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int w)
                    {
                        dlg.dismiss();
                    }
                });

                return builder.create();
            } catch (Exception ex) {
                LOG.errorWithThrowable("Exception while creating the shortcut dialog", ex);
            }

            return null;
        }

        return super.onCreateDialog(id);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        RxBus.getInstance().unregister(this);
    }

    /**
     * Removes the layout listener added in createView, so layout passes after the view is
     * destroyed no longer reach the helpers.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ViewGroup listContainer = getListContainer();
        if (listContainer != null && listContainer.getViewTreeObserver() != null) {
            ViewTreeObserver viewTreeObserver = listContainer.getViewTreeObserver();
            int apiLevel = android.os.Build.VERSION.SDK_INT;
            viewTreeObserver.removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Runs on every layout pass of the list container and forwards it to both padding helpers.
     */
    @Override
    public void onGlobalLayout()
    {
        listLayoutHelper.onGlobalLayout();
        emptyLayoutHelper.onGlobalLayout();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.settings:
                startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            case R.id.sync:
                // Starts a manual sync. The reason string names this class.
                SyncService.startSync(
                        mActivity,
                        new SyncService.SyncOptions(false, SyncService.SyncMode.MANUAL),
                        "manual sync via menu," + getClass().getName()
                                             );
                return true;
            case R.id.create_android_shortcut:
                Tracker.trackEvent(
                        "internal_android_option",
                        "SearchResultsListFragment",
                        "createShortcut",
                        0L
                         );
                // Id 451 leads to the shortcut dialog built in onCreateDialog.
                betterShowDialog(451);
                return true;
            case R.id.sort_options:
                Tracker.trackEvent("internal_android_option", "SearchResultsListFragment", "sort", 0L);
                // Passes the current sort order and the linked flag. The chosen order comes back
                // through setSortMode.
                showSortOptions(sortCriteria, isLinkedNotebook(), false);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getMenuResId()
    {
        return R.menu.search_results_list;
    }

    /**
     * Results reload on every resume through runFilterUpdate. Padding, tracking and the toolbar
     * are refreshed first.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        listLayoutHelper.onResume();
        emptyLayoutHelper.onResume();

        Tracker.trackEvent("internal_android_show", "SearchResultsListFragment", "/results", 0L);
        Tracker.trackPageView("/searchResults");
        mActivity.refreshToolbar();

        runFilterUpdate();

        // Hides the keyboard 200 ms later on the main looper. The runnable is not cancelled, so it
        // still runs if the fragment pauses within that time.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                KeyboardUtils.hideKeyboardInActivity(mActivity);
            }
        }, 200);
    }

    /**
     * Writes the keys that createView reads first when a bundle is present. The sort order is not
     * saved here, because SortOrder.save already persists it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("searchQuery", searchQuery);

        outState.putInt("filterBy", filterBy);
        outState.putString("linkedNB", linkedNotebook);
    }

    /**
     * Only code 1 is handled, and its data must be a non-null Integer, or the cast and unboxing
     * throw. Values 0 to 4 map to sort orders; any other value is ignored. For example, 3 selects
     * BY_NOTEBOOK_AZ, so setSortMode rebuilds the list as a flat list.
     */
    @RxBusSubscribe
    @Keep
    public void rx(SearchRxBean rxBean)
    {
        if (rxBean != null) {
            if (rxBean.getCode() != null) {
                if (rxBean.getCode() == 1) {
                    int type = (Integer)rxBean.getData();
                    switch (type) {
                        case 0:
                            setSortMode(NoteListAdapter.SortOrder.BY_DATE_UPDATED_91);
                            break;
                        case 1:
                            setSortMode(NoteListAdapter.SortOrder.BY_DATE_CREATED_91);
                            break;
                        case 2:
                            setSortMode(NoteListAdapter.SortOrder.BY_TITLE_AZ);
                            break;
                        case 3:
                            setSortMode(NoteListAdapter.SortOrder.BY_NOTEBOOK_AZ);
                            break;
                        case 4:
                            setSortMode(NoteListAdapter.SortOrder.BY_NOTE_SIZE);
                            break;
                    }
                }
            }
        }
    }

    /**
     * The counterpart of exitMultiSelect: it makes both action-mode overlays visible.
     */
    @Override
    protected void dismissSkittles()
    {
        super.dismissSkittles();
        if (refineSearchOverlay != null) {
            refineSearchOverlay.setVisibility(View.VISIBLE);
        }
        if (mainActionModeOverlay != null) {
            mainActionModeOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both refine-search containers are visible only when the list has rows. For example, an empty
     * result set hides both.
     */
    private void updateRefineSearchVisibility()
    {
        int visibility = hasResults()
                ? View.VISIBLE
                : View.GONE;
        refineSearchContainer.setVisibility(visibility);
        mainRefineSearchContainer.setVisibility(visibility);
    }

    @Override
    public void removeNoteSelection(String noteGuid) {

    }

    @Override
    public int getDialogId()
    {
        return 450;
    }

    /**
     * The parameter is not read. Each call adds one more header to the list. The button label
     * falls back to the generic upgrade string when there is no discount text.
     */
    private void showUpsellHeader(final UpsellHolder b)
    {
        final View upsellHeaderView = View.inflate(mActivity, R.layout.doc_search_upsell_layout, null);
        listView.addHeaderView(upsellHeaderView);

        TextView upgradeButton = (TextView) upsellHeaderView.findViewById(R.id.upgrade);

        // When this check holds, the "find words" text is swapped for an alternate string.
        if (androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService()) {
            TextView redesignText = (TextView) upsellHeaderView.findViewById(R.id.find_words);
            redesignText.setText(R.string.doc_search_premium_find_words_yxbj);
        }

        String discountText = PayWallDiscounts.getDiscountText("paywall_discount_doc_search");
        if (TextUtils.isEmpty(discountText)) {
            discountText = mActivity.getString(R.string.upgrade);
        }
        upgradeButton.setText(discountText);
        upgradeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                // The default promotion code is used when no discount promotion is configured.
                String promotionId = PayWallDiscounts.getPromotionCode("paywall_discount_doc_search");
                if (TextUtils.isEmpty(promotionId)) {
                    promotionId = "ctxt_docSearch_searchResults";
                }
                // Opens the tier carousel for PRO with search highlighted. The header is then
                // removed and the refine background restored, just as "not now" does.
                Intent intent = TierCarouselActivity.createCarouselIntent(
                        getAccount(),
                        mActivity,
                        true,
                        ServiceLevel.PRO,
                        promotionId
                                                                         );
                TierCarouselActivity.addHighlightedFeatureToIntent(intent, "SEARCH");
                startActivity(intent);

                listView.removeHeaderView(upsellHeaderView);
                refineSearchContainer.setBackgroundResource(R.drawable.secondary_refine_search_background);
                Tracker.trackEvent(Tracker.getUpsellCategory(), "accepted_upsell", "ctxt_docSearch_searchResults");
            }
        });

        upsellHeaderView.findViewById(R.id.not_now).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                listView.removeHeaderView(upsellHeaderView);
                refineSearchContainer.setBackgroundResource(R.drawable.secondary_refine_search_background);
                Tracker.trackEvent(Tracker.getUpsellCategory(), "dismissed_upsell", "ctxt_docSearch_searchResults");
            }
        });

        Tracker.trackEvent(Tracker.getUpsellCategory(), "saw_upsell", "ctxt_docSearch_searchResults");
    }

    /**
     * Empty marker type, used only as the parameter type of showUpsellHeader.
     */
    private interface UpsellHolder
    {
    }

    /**
     * Background task that may fetch the filter summary and then calls the inherited
     * onAccountChangedHook off the main thread. The argument chooses whether the summary is
     * fetched and then shown in both refine containers.
     */
    class CreateEntityHelper extends AsyncTask<Boolean, Void, Void>
    {

        FilterSummary filterSummary;
        boolean withFilters;


        CreateEntityHelper()
        {
            // Defaults to false until doInBackground replaces it. AsyncTask runs onPostExecute
            // after doInBackground returns, so onPostExecute sees the value that doInBackground
            // set.
            withFilters = false;
        }

        @Override
        protected void onPreExecute()
        {
            setRefreshing(true);
        }

        @Override
        protected Void doInBackground(Boolean aboolean[])
        {
            // Requires exactly one non-null Boolean argument. Calling execute() with no arguments
            // would throw here.
            withFilters = aboolean[0].booleanValue();
            if (withFilters) {
                filterSummary = searchActivity.getFilterSummary();
            }
            onAccountChangedHook();
            return null;
        }

        @Override
        protected void onPostExecute(Void void1)
        {
            if (withFilters) {
                showFilterSummary(refineSearchContainer, filterSummary);
                showFilterSummary(mainRefineSearchContainer, filterSummary);
            }
        }

    }

    /**
     * Takes the query and the business flag as two arguments, in that order. They are cast to
     * String and Boolean, so any other types throw.
     */
    class UpdateFilters extends AsyncTask<Object, Void, Void>
    {
        FilterSummary filterSummary;

        @Override
        protected Void doInBackground(Object... params)
        {
            searchActivity.updateFilters((String) params[0], (Boolean) params[1]);
            filterSummary = searchActivity.getFilterSummary();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The summary is shown before the data reload starts. Passing FALSE to
            // CreateEntityHelper keeps it from fetching the summary a second time.
            showFilterSummary(refineSearchContainer, filterSummary);
            showFilterSummary(mainRefineSearchContainer, filterSummary);
            (new CreateEntityHelper()).execute(new Boolean[]{Boolean.FALSE});
        }

    }

}
