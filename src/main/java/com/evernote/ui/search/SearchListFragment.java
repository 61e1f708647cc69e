/*
 * Shows search suggestions and results for the hosting SearchActivity. With no query text,
 * loaderTask loads recent and saved searches in the background and shows them as two sections of a
 * ConcatenatedAdapter. Typed text goes to UpdateAdapter, which builds a content-provider URI from
 * searchType, searchScope and searchQuery, then fills or swaps a "DynamicSearch" section. After
 * each count, countListener chooses between the embedded upsell panel, the attachments card and
 * the knowledge-graph footer. onCreateView must run first, since it sets searchActivity, listView,
 * the URIs and listHelper that the other methods use.
 */
package com.evernote.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import androidx.appcompat.widget.Toolbar;

import com.evernote.Evernote;
import com.evernote.PreferenceHelper;
import com.evernote.adapter.ConcatenatedAdapter;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageType;
import com.evernote.messages.SearchAttachmentsCard;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.helper.SearchSuggestionColumns;
import com.evernote.util.AttachmentSearchUtils;
import com.evernote.util.IntentUtils;
import com.evernote.util.TabletUtils;
import com.google.android.exoplayer2.util.MixedUtils;
import com.obnevio.eldaren.R;
import com.obnevio.main.bean.MainRxBean;
import com.obnevio.paywall.dialog.AiPayWallController;
import com.obnevio.rxbus.RxBusSubscribe;
import logging.TaggedLogger;
import broadcast.Broadcaster;
import paywall.PayWallDiscounts;
import tiers.ServiceLevel;
import bus.RxBus;

public class SearchListFragment extends EvernoteFragment
    implements ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TaggedLogger LOG = TaggedLogger.forName(SearchListFragment.class.getSimpleName());

  /**
   * True whenever Evernote.isBootFlag() returns false; it only gates the extra debug logging
   * below.
   */
  protected static final boolean DEBUG = !Evernote.isBootFlag();

  /**
   * Mode selector: 4 is global mode (recent and saved lists, no refine header), 2 queries baseUri,
   * 3 queries linkedUri, and 5 depends on searchScope. Restored from saved state or fragment
   * arguments in onCreateView.
   */
  int searchType = 4;
  /**
   * Only read when searchType is 5; values other than 1 and 2 leave the URI null, so no query
   * runs.
   */
  protected int searchScope;
  /**
   * Scope query from the activity: appended to the notebook search URI for unfiltered scope 2 and
   * to the local query for filtered scope 2; cleared in global mode.
   */
  protected String searchQuery;
  protected SearchActivity searchActivity = null;

  /**
   * Set from saved state, or when the intent carries a non-empty LINKED_NB extra; it chooses which
   * notebook search URI baseUri gets.
   */
  protected boolean isLinked;
  private ContentWidthPadding listHelper;

  private Uri baseUri = null, linkedUri = null;

  /**
   * Replaced on every loaderTask result; UpdateAdapter reuses it only when the list already shows
   * a "DynamicSearch" section.
   */
  protected ConcatenatedAdapter listAdapter;

  protected SearchAdapter searchAdapter = null;

  /**
   * Owned by this fragment: loaderTask closes the previous pair after replacing them, and
   * onDestroyView closes the current pair.
   */
  protected Cursor recentSearchCursor, savedSearchCursor;

  /**
   * Holds AiPayWallController.INSTANCE.isUpsellNeeded() as read in onCreateView; true selects the
   * education texts, the education card and the "message_premium" tracker label.
   */
  protected boolean isPremium;

  protected ListView listView;
  private View emptyAdapterView;

  private View rootView;

  private TextView learnMoreText;
  private ImageView upsellImage;

  private View refineSearchView;
  private TextView upsellBodyText;
  private TextView emptyKnowText;
  private View graphFooterView;

  /**
   * Set once the user taps the know text; from then on an empty count adds the graph footer
   * instead of the upsell panel. Not kept in instance state.
   */
  private boolean upsellDismissed = false;

  /**
   * The bundle is filled before the check, so the refine screen gets the searchType and isLinked
   * values in effect when the header was added. In global mode (4) nothing is added and
   * refineSearchView stays null.
   */
  private void addRefineSearchHeader() {
    final Bundle bundle = new Bundle();
    bundle.putInt("SearchType", searchType);
    bundle.putBoolean("is_linked", isLinked);
    if (searchType != 4) {
      View header = LayoutInflater.from(mActivity).inflate(R.layout.refine_search, null);
      refineSearchView = header.findViewById(R.id.refine_search_container);
      listView.addHeaderView(header);
      refineSearchView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) { searchActivity.showRefineSearch(bundle, true, "SearchListFragment"); }
      });
      // The header starts hidden; setRefineSearchVisible(true) or a successful UpdateAdapter
      // result reveals it.
      refineSearchView.setVisibility(View.GONE);
    }
  }

  /**
   * Does nothing until a header exists. Showing resets alpha to 1, because an earlier fade can
   * leave the view at 0.5.
   */
  private void setRefineSearchVisible(boolean visible) {
    if (refineSearchView != null) {
      if (visible) {
        refineSearchView.setVisibility(View.VISIBLE);
        refineSearchView.setAlpha(1);
      } else {
        // Already gone: skip the fade, so repeated hide calls don't restart the animation.
        if (refineSearchView.getVisibility() != View.GONE) {
          refineSearchView.animate().alpha(0.5f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              refineSearchView.setVisibility(View.GONE);

            }
          });
        }
      }


    }
  }

  /**
   * Returns the text between a prefix and a suffix. Example: `tag:"work"` with prefix `tag:"` (5
   * chars) and suffix `"` (1 char) has length 10 > 6, so substring(5, 9) gives "work". Null input,
   * non-matching text, or a value holding a quote or comma all return null.
   */
  private String extractQuotedValue(final String filterText, final String startText, final String endText) {
    if (filterText != null) {
      final String text = filterText.trim();
      final int textLength = text.length();
      final int startC = startText.length();
      final int endC = endText.length();
      // Strict greater-than rejects an empty value: `tag:""` has length 6, which is not above 5 +
      // 1.
      if (textLength > (startC + endC)) {
        if (text.startsWith(startText) && text.endsWith(endText)) {
          final String val = text.substring(startC, textLength - endC).trim();
          if (val.contains("\"") || val.contains(",")) {
            return null;
          }
          return val;
        }
      }
    }

    return null;
  }

  /**
   * trigger async tag/notebook lookup for the given filter text. if the text contains a tag or
   * notebook filter we'll filter based on that, otherwise fall back to all-inclusive search
   */
  static void searchByTagOrNotebook(final SearchListFragment self, final String filterText, final Bundle params) {
    // A tag filter takes priority over a notebook filter. Each lookup runs on a new plain thread;
    // with neither pattern, performSearch runs on the caller's thread with params unchanged.
    final String tag = self.extractQuotedValue(filterText, "tag:\"", "\"");
    if (tag != null) {
      new Thread(new TagSearchRunnable(self, tag, params)).start();
    } else {
      final String nbk = self.extractQuotedValue(filterText, "notebook:\"", "\"");
      if (nbk != null) {
        new Thread(new NotebookLookupTask(self, nbk, params)).start();
      } else {
        self.searchActivity.performSearch(params);
      }
    }
  }

  /**
   * One instance is made for each non-empty refresh. It queries off the main thread and applies
   * the result on the main thread, so several may overlap; stale text is caught by the filter-text
   * check.
   */
  public class UpdateAdapter extends AsyncTask<String, Void, Integer> {
    private String searchString;
    private Cursor resultCursor;

    /**
     * Initializes the async task.
     * Sets the windowFocusProgress to display.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      setWindowFocusProgress(true);
    }

    /**
     * Loads the search results.
     * @param params The search string.
     * @return -1 if there was an error setting search cursor, -2 if
     * filter text was changed
     * or 1 if search cursor has values.
     */
    @Override
    protected Integer doInBackground(String... params) {
      // refreshSearchResults only starts this task with a non-empty string, so params[0] is never
      // null here.
      searchString = params[0];
      final String localSearchFilterString;
        localSearchFilterString = searchActivity.getFilterText();

      // The user typed again after this task was queued, so skip the query; onPostExecute then
      // leaves the list as it is.
      if (!searchString.equals(localSearchFilterString)) {
          return -2;
      }
      try {
        resultCursor = buildSearchCursor(searchString);
      } catch (final Exception e) {
        resultCursor = null;
          LOG.errorWithThrowable("Exception in UpdateAdapter::doInBackground", e);
      }
      // An empty cursor is closed here, so only result 1 hands an open cursor to onPostExecute.
      if (resultCursor == null) {
        return -1;
      } else if (resultCursor.getCount() == 0) {
        resultCursor.close();
        return -1;
      }
      return 1;
    }

    /**
     * Sets the adapter to resultCursor.
     * @param result The type of update performed.
     * -2 == Filter text does not equal mSearchString,
     * -1 == Error occurred setting cursor,
     * 1 == Search succeeded
     */

    @Override
    protected void onPostExecute(Integer result) {
      // Detached: no views to update, and only a successful result still holds an open cursor to
      // close.
      if (!isAttachedToActivity()) {
        if (result == 1) {
          resultCursor.close();
        }
        return;
      }
      switch (result) {
        case -2: {
          if (!Evernote.isBootFlag()) {
            LOG.debugWithThrowable("updateAdapter()::String Mismatch::mSearchString=" + searchString + "::mFilterText="
                    + searchString, null);
          }
          break;
        }
        // No results: hide the list and the refine header; emptyAdapterView keeps its current
        // visibility.
        case -1: {
          listView.setVisibility(View.GONE);
          if (refineSearchView != null) {
            refineSearchView.setVisibility(View.GONE);
          }
          break;
        }
        case 1: {
          listView.setVisibility(View.VISIBLE);
          refineSearchView.setVisibility(View.VISIBLE);
          emptyAdapterView.setVisibility(View.GONE);
          // Reuse the existing results section: set the new search string and swap in the cursor,
          // then notify so the concatenated list recounts.
          if (listView.getAdapter() != null && listAdapter.getSection("DynamicSearch") != null) {
            if (listAdapter.getSection("DynamicSearch") != null) {
              searchAdapter = (SearchAdapter) listAdapter.getSection("DynamicSearch");
              searchAdapter.setSearchString(searchString);
              searchAdapter.swapResultCursor(resultCursor);
              listAdapter.notifyDataSetChanged();
            }
          } else {
            // Otherwise the list gets a new adapter holding only the results section, which
            // replaces any recent and saved sections. No count listener is set on it, so
            // countListener does not run for these results.
            listAdapter = new ConcatenatedAdapter(mActivity);
            searchAdapter = new SearchAdapter(mActivity, resultCursor, SearchAdapter.ItemStyle.IMAGE_PREFIXED_LIST_ITEM,
                    1);
            searchAdapter.setSearchString(searchString);
            listAdapter.addAdapter(1, "DynamicSearch", searchAdapter);
            listView.setAdapter(listAdapter);
          }
          break;
        }
      }
      // Reached for every result once attached, including the mismatch case, so the progress
      // indicator is always cleared.
      setWindowFocusProgress(false);
    }
  }


  /**
   * If there are no results and the search text is empty, shows the embedded upsell.
   * Otherwise shows the search attachments card where supported and adds the graph footer.
   */
  protected ConcatenatedAdapter.CountListener countListener = new ConcatenatedAdapter.CountListener() {
    @Override
    public void onCountResult(int count) {
      // Without isPremium or an upgrade path for the account, only the graph footer is offered.
      final boolean shouldContinue = isPremium || getAccount().info().isPremiumUpgradeAvailable();
      if (!shouldContinue) {
        LOG.warnWithThrowable("onCountResult"
                + " - accountInfo is null OR user is not eligible to purchase premium; aborting!", null);

          addGraphFooter(SearchListFragment.this);
        return;
      }
      final String localSearchFilterString;
      // With no activity or empty text, the empty string is used, which counts as "search text
      // empty" below.
      if (searchActivity != null && !TextUtils.isEmpty(searchActivity.getFilterText())) {
          localSearchFilterString = searchActivity.getFilterText();
      } else {
        localSearchFilterString = "";
      }
      if (DEBUG) {
          LOG.debugWithThrowable("onCountResult - count = " + count + "; searchTextIsEmpty = "
                  + TextUtils.isEmpty(localSearchFilterString), null);
      }
      // Removed first because addGraphFooter adds only when the list has no footers; the branches
      // below then decide whether it comes back.
      listView.removeFooterView(graphFooterView);
      final boolean searchTextIsEmpty = TextUtils.isEmpty(localSearchFilterString);
      // Example: count 0 with empty text shows the upsell panel and no footer. After a dismissal
      // the footer is added instead. Count 3 with attachment search enabled shows the card and the
      // footer.
      if (count == 0 && searchTextIsEmpty) {
        if (DEBUG) {
          LOG.debugWithThrowable("onCountResult - calling showEmbeddedSearchInsideAttachmentsUpsell()", null);
        }
        if (!upsellDismissed) {
          showEmbeddedUpsell();
        } else {
          addGraphFooter(SearchListFragment.this);
        }
        } else if (AttachmentSearchUtils.isAttachmentSearchEnabled()) {
        if (DEBUG) {
            LOG.debugWithThrowable("onCountResult - calling addSearchInsideAttachmentsListViewHeader()", null);
        }
            showSearchAttachmentsCard();
            addGraphFooter(SearchListFragment.this);
        } else {
        addGraphFooter(SearchListFragment.this);
        }
    }
  };

  /**
   * Builds the card kind that matches isPremium. If construction throws, the method logs and
   * returns before the upsell panel is hidden.
   */
  protected void showSearchAttachmentsCard() {
    try {
      if (isPremium) {
        new SearchAttachmentsCard(mActivity, getAccount(),
            MessageType.CardKind.SEARCH_ATTACHMENTS_EDUCATION);
      } else {
        new SearchAttachmentsCard(mActivity, getAccount(),
            MessageType.CardKind.SEARCH_ATTACHMENTS_UPSELL);
      }
    } catch (final Exception e) {
      LOG.errorWithThrowable("resultCount" + " - exception creating card: ", e);
      return;
    }
    MessageManager.getInstance();
    if (DEBUG) {
      LOG.debugWithThrowable("addSearchInsideAttachmentsListViewHeader"
          + " - already showed the header upsell; aborting!", null);
    }
    // The card and the embedded panel are not shown together: a visible panel is hidden here.
    if (emptyAdapterView != null && emptyAdapterView.getVisibility() == View.VISIBLE) {
      hideAttachmentsUpsell();
    }

  }

  /**
   * Needs the views from onCreateView; hides the panel and its image together, and only when the
   * panel is visible.
   */
  protected void hideAttachmentsUpsell() {
    if (emptyAdapterView.getVisibility() == View.VISIBLE) {
      emptyAdapterView.setVisibility(View.GONE);
      upsellImage.setVisibility(View.GONE);
    }
  }

  /**
   * Opens the tier carousel for PRO with the given promotion source; the "SEARCH" offer source is
   * added only for accounts that are not premium.
   */
  protected void openPremiumTier(@NonNull String sourceForPromotion) {
    Intent intent = TierCarouselActivity.createCarouselIntent(getAccount(),
            mActivity, true, ServiceLevel.PRO, sourceForPromotion);
    if (!getAccount().info().isPremium()) {
      TierCarouselActivity.addOfferSource(intent, "SEARCH");
    }
    startActivity(intent);
  }

  /**
   * Refresh the result list for the current search mode with the input text.
   * @param filterText The text string that has changed.
   */
  public void onSearchTextChanged(CharSequence filterText) {
    // filterText must not be null; onFragmentIntent also calls this to re-run the current search.
    final String localSearchFilterString = filterText.toString();
      refreshSearchResults(localSearchFilterString);
  }

  /**
   * Method call to return the results of the search and update Cursor values.
   * @param localSearchFilterString The String text to search on.
   */
  protected Cursor buildSearchCursor(String localSearchFilterString){
    IntentUtils.logDebug(LOG, "query()", "::mFilterText=" + localSearchFilterString);
    Cursor cursor = null;
    try {
      Uri uri = null;
      boolean isBiz = searchActivity.isBusiness();
      // Type 4 matches no case, so the URI stays null and global mode never queries here.
      switch (searchType) {
        case 2:
          uri = baseUri;
          break;
        case 3:
          uri = linkedUri;
          break;
        case 5:
          // Filtered searches go to the notebook-search URIs (linkedUri for business, baseUri
          // otherwise). Unfiltered ones use the search-results endpoints, and scope 2 adds
          // searchQuery as an encoded segment.
          if (searchScope == 1) {
            if (searchActivity.isFilteredSearch()) {
              uri = isBiz ? linkedUri : baseUri;
            } else {
              uri = isBiz ? EvernoteContract.SearchResults.BUSINESS_ALL_URI : EvernoteContract.SearchResults.ALL_URI;
            }
          } else if (searchScope == 2) {
            if (searchActivity.isFilteredSearch()) {
              uri = isBiz ? linkedUri : baseUri;
            } else {
              uri = (isBiz ? EvernoteContract.SearchResults.BUSINESS_NOTEBOOK_URI
                      : EvernoteContract.SearchResults.NOTEBOOK_URI).buildUpon().appendEncodedPath(searchQuery).build();
            }
          }
          break;

      }

      if (uri != null) {
        if (!TextUtils.isEmpty(localSearchFilterString)) {
          // appendPath encodes its argument, so a "/" in the typed text stays inside this one
          // segment.
          uri = uri.buildUpon().appendPath(localSearchFilterString).build();
        }

        if (searchType != 4) {
          // this is a scoped search (e.g. in a notebook)
          String notebookGuid = "XYZ";
          // The activity's notebook GUID is used when set; otherwise the fixed segment "XYZ" keeps
          // the path's shape.
          if (searchActivity.notebookParam != null && searchActivity.notebookParam.notebookGuid != null) {
            notebookGuid = searchActivity.notebookParam.notebookGuid;
          }

          String localSearch = searchActivity.buildSearchQuery(false, true);
          if (TextUtils.isEmpty(localSearch)) {
            localSearch = "XYZ";
          }
          // appendEncodedPath does not encode, so a raw "/" would split the query into extra path
          // segments; replacing it keeps the query in one segment.
          localSearch = localSearch.replace("/", "yx$xy");

          // A filtered scope-2 search also carries the scope query, after a space.
          if (searchType == 5 &&
                  searchActivity.isFilteredSearch() && searchScope == 2) {
            localSearch += " " + searchQuery;
          }

          uri = uri.buildUpon().appendEncodedPath(notebookGuid).build();

          // Append the exact search query to the URI.

          if (searchType != 5 || searchActivity.isFilteredSearch()) {
            uri = uri.buildUpon().appendEncodedPath(localSearch).build();
          }
        }

        // The provider is only queried while attached; a detached fragment returns a null cursor,
        // which UpdateAdapter reports as -1.
        if (isAttachedToActivity()) {
          cursor = getAccount().getProvider().query(uri, SearchSuggestionColumns.PROJECTION, null, null, null);
        }
      }
    } catch (final Exception e) {
    LOG.errorWithThrowable("initSearch()::ex", e);
  }
    return cursor;
  }

  /**
   * Refreshes the search results for the given filter text.
   * @param localSearchFilterString The text to search on.
   */
  public void refreshSearchResults(final String localSearchFilterString) {
    // Null and empty text both leave the current list untouched; only non-empty text hides the
    // upsell panel and starts a new UpdateAdapter.
    if (localSearchFilterString == null) {
      return;
    }
    if (!TextUtils.isEmpty(localSearchFilterString)) {
      hideAttachmentsUpsell();
      new UpdateAdapter().execute(localSearchFilterString);
    }

  }

  /**
   * Global mode resets to type 4, fades out the refine header and reloads the recent and saved
   * lists. Scoped mode copies scope, query and type from the activity, drops the padding header,
   * and adds the refine header if the fragment was built in global mode.
   */
  public void setSearchMode(boolean globalSearch) {
    if (globalSearch) {
      searchQuery = null;
      searchType = 4;
      setRefineSearchVisible(false);
      setWindowFocusProgress(true);
      loaderTask.start(null);
    } else {
      searchScope = searchActivity.getSearchScope();
      searchQuery = searchActivity.getScopeQuery();
      searchType = searchActivity.getSearchType();
      if (headerPaddingView != null) {
        listView.removeHeaderView(headerPaddingView);
      }
      if (refineSearchView == null) {
        addRefineSearchHeader();
      }
      setRefineSearchVisible(true);
    }
  }

  /**
   * 设置预定的同步广播参数
   * {@inheritDoc}
   */
  @Override
  public void registerSyncActions(@NonNull IntentFilter iFilter) {
    // Matching broadcasts reach onFragmentIntent, which re-runs the search when the query matches
    // the current text.
    iFilter.addAction("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED");
  }

  /**
   * Inflated lazily by loaderTask and added as a list header in global mode; setSearchMode(false)
   * removes it.
   */
  private View headerPaddingView;

  /**
   * Starts loading the recent and saved searches once attached to an activity.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The recent and saved lists load as soon as an activity exists; onCreateView,
    // setSearchMode(true) and the main-tab event start the same task again.
    loaderTask.start(null);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // listHelper is created in onCreateView, so this relies on the view already existing.
    listHelper.onConfigurationChanged();
    if (emptyAdapterView.getVisibility() == View.VISIBLE) {
      // True only when both views exist. On a phone in landscape the image is then hidden; in
      // every other case it is shown. Nothing changes while the panel is hidden.
      final boolean is_landscape = emptyAdapterView != null && upsellImage != null;
      if (is_landscape && Broadcaster.isLandscape(mActivity) && !TabletUtils.isTablet()) {
        // landscape on a phone
        upsellImage.setVisibility(View.GONE);
      } else if (emptyAdapterView != null && upsellImage != null) {
        upsellImage.setVisibility(View.VISIBLE);
      }
    }
  }

   /**
    * Dismisses a visible panel and records that in upsellDismissed so later empty counts skip it.
    * The graph footer is added whether or not the panel was visible.
    */
   View.OnClickListener emptyKnowLinster =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emptyAdapterView != null && emptyAdapterView.getVisibility() == View.VISIBLE) {
                emptyAdapterView.setVisibility(View.GONE);
                upsellImage.setVisibility(View.GONE);
                upsellDismissed = true;
                emptyKnowText.setVisibility(View.GONE);
            }

            addGraphFooter(SearchListFragment.this);
        }
    };
   /**
    * Adds the graph footer at most once. It is added only when the list has no footers and MixedUtils.isKnowledgeGraphEnabled()
    * is true. The view is inflated on first use and reused afterwards.
    */
   static void addGraphFooter(SearchListFragment searchListFragment) {
        if (searchListFragment.listView.getFooterViewsCount() == 0) {
            if (MixedUtils.isKnowledgeGraphEnabled()) {
                if (searchListFragment.graphFooterView == null) {
                    searchListFragment.graphFooterView = LayoutInflater.from(searchListFragment.mActivity).inflate(R.layout.search_doublelinkgraph__layout, null);
                    View graphBidi = searchListFragment.graphFooterView.findViewById(R.id.graph_bidi_view);
                    // The footer has two separate click targets, each with its own listener bound
                    // to this fragment.
                    graphBidi.setOnClickListener(new BidiGraphClickListener(searchListFragment));
                    View graphBtn = searchListFragment.graphFooterView.findViewById(R.id.graph_view);
                    graphBtn.setOnClickListener(new KnowledgeGraphClickListener(searchListFragment));
                }
                searchListFragment.listView.addFooterView(searchListFragment.graphFooterView);
            }
        }
    }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Registration lets rxMainTabClickSearch receive bus events; onDestroyView unregisters.
    RxBus.getDefault().register(this);

    // The host must be a SearchActivity, or this cast throws; the back reference lets the activity
    // reach this fragment.
    searchActivity = (SearchActivity) mActivity;
    searchActivity.searchListFragment = this;
    String extraLinkedNotebook = null;
    // Restored state wins over the intent and the arguments. On restore extraLinkedNotebook stays
    // null, so the row listener gets null.
    if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
      LOG.debugWithThrowable("SavedInstanceState is not empty!", null);
      isLinked = savedInstanceState.getBoolean("SI_IS_LINKED");
      searchType = savedInstanceState.getInt("SearchType");
      LOG.debugWithThrowable("SEARCH_TYPE set to :"+searchType,null);
    } else {
      Intent intent = mActivity.getIntent();
      Bundle extras = intent.getExtras();
      if (getArguments() != null) {
        // Without a SearchType argument this falls back to global mode (4).
        searchType = getArguments().getInt("SearchType", 4);
      }

      if (extras != null) {
        LOG.infoWithThrowable("Extra is not null", null);
        extraLinkedNotebook = extras.getString("LINKED_NB");
        if (!TextUtils.isEmpty(extraLinkedNotebook)) {
          isLinked = true;
        }
      }
    }

    // Global mode starts from empty filter text in the activity.
    if (searchType == 4) {
      searchActivity.setFilterText("");
    }


    LOG.debugWithThrowable("mIsLinked: "+isLinked,null);
    // linkedUri is fixed; only baseUri depends on isLinked, and buildSearchCursor reads both.
    linkedUri = EvernoteContract.SharedNotebookSearch.CONTENT_URI;
    if (isLinked) {
      baseUri = EvernoteContract.NotebookSearch.LINKED_URI;
    } else {
      baseUri = EvernoteContract.NotebookSearch.PERSONAL_URI;
    }
    View view = inflater.inflate(R.layout.search_list_fragment, container, false);
    rootView = view;
    initToolbar((Toolbar) rootView.findViewById(R.id.toolbar));

    listView = (ListView) view.findViewById(R.id.note_list_listview);
    emptyAdapterView = view.findViewById(R.id.empty_adapter_view);
    upsellImage = (ImageView) view.findViewById(R.id.search_upsell_vd);
    learnMoreText = (TextView) view.findViewById(R.id.learn_more_search_attachments_text_view);
    upsellBodyText = (TextView) view.findViewById(R.id.search_attachments_upsell_body_text_view);
    emptyKnowText = (TextView) view.findViewById(R.id.search_history_empty_know);
    addRefineSearchHeader();

    // One row listener serves both list taps and the search box listener, so both use the same
    // linked-notebook value.
    SearchRowClickListener rowSearch = new SearchRowClickListener(this, extraLinkedNotebook);
    listView.setOnItemClickListener(rowSearch);
    EditText searchText = (EditText) view.findViewById(R.id.search_text);
    SearchBoxListener searchBoxListener = new SearchBoxListener(this, rowSearch);
    searchText.addTextChangedListener(searchBoxListener);
    searchText.setOnEditorActionListener(searchBoxListener);


      isPremium = AiPayWallController.INSTANCE.isUpsellNeeded();
    // Accounts with upsell disabled never see the learn-more link, even when the panel is shown.
    if (getAccount().info().isUpsellDisabled()) {
      learnMoreText.setVisibility(View.GONE);
    }

    // Initial load for the current mode. Type 5 reads scope and query first because
    // buildSearchCursor needs them; other types do nothing here.
    switch (searchType) {
      case 5: {
        searchScope = searchActivity.getSearchScope();
        searchQuery = searchActivity.getScopeQuery();
        refreshSearchResults(searchActivity.getFilterText());
        break;
      }
      case 2:
      case 3:
        refreshSearchResults(searchActivity.getFilterText());
        break;
      case 4:
        setWindowFocusProgress(true);
        loaderTask.start(null);
        break;
    }
    listHelper = new ContentWidthPadding(mActivity, listView);
    // Paired with the removal in onDestroyView, so layout callbacks stop with the view.
    view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
      RxBus.getDefault().unregister(this);
    try {
      // Cursors are set to null after closing so a later close or loaderTask pass won't reuse
      // them. Exceptions are logged, so the layout listener below is still removed.
      if (recentSearchCursor != null && !recentSearchCursor.isClosed()) {
        recentSearchCursor.close();
        recentSearchCursor = null;
      }

      if (savedSearchCursor != null && !savedSearchCursor.isClosed()) {
        savedSearchCursor.close();
        savedSearchCursor = null;
      }

      if (searchAdapter != null) {
        listView.smoothScrollBy(0, 0);
        searchAdapter.release();
      }
    } catch (final Exception e) {
      LOG.errorWithThrowable("Error destroying view", e);
    }
    if (rootView != null && rootView.getViewTreeObserver() != null) {
      ViewTreeObserver viewTreeObserver = rootView.getViewTreeObserver();
      viewTreeObserver.removeOnGlobalLayoutListener(this);
    }
  }

  @Override
  public void onGlobalLayout() {
    listHelper.onGlobalLayout();
  }

  @Override
  public void onResume() {
    super.onResume();
    listHelper.onResume();
    // Scoped mode only: rebuilds the filter summary inside the refine header, then re-runs the
    // search with the activity's current text.
    if (searchType != 4) {
      LOG.debugWithThrowable("Trying to set the filter summary!", null);
    FilterSummary filterSummary = searchActivity.getFilterSummary();
      if (refineSearchView != null && filterSummary != null) {
        LOG.debugWithThrowable("Label: " + filterSummary.getPrimaryFilter().getLabel(mActivity), null);
      LinearLayout summaryLayout = (LinearLayout) refineSearchView.findViewById(R.id.filter_summary);
        if (summaryLayout != null) {
          summaryLayout.removeAllViews();
          summaryLayout.addView(filterSummary.createView(mActivity));
          summaryLayout.setVisibility(View.VISIBLE);
        }
      }
      refreshSearchResults(searchActivity.getFilterText());
    }
    searchActivity.refreshToolbar();
    LOG.debugWithThrowable("mSearchType: " + searchType, null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    LOG.debugWithThrowable("Saving the Search Type: "+searchType,null);
    // Keys match those read in onCreateView when savedInstanceState is not empty.
    outState.putInt("SearchType", searchType);
    outState.putBoolean("SI_IS_LINKED", isLinked);
    super.onSaveInstanceState(outState);
  }
    @RxBusSubscribe
    @Keep
    public void rxMainTabClickSearch(MainRxBean event) {
        // Event code 3 reloads the recent and saved lists; other codes and null events are
        // ignored.
        if (event != null && event.getCode() == 3) {
            loaderTask.start(null);
        }

    }

  /**
   * Background loader for the recent and saved searches. It overwrites the cursor fields right
   * away and passes the old pair to onResult, which closes them after the list has switched
   * adapters. Business accounts use the business URIs, and saved searches add the selection
   * is_business = 1.
   */
  private final GenericAsyncTask<Void> loaderTask = new GenericAsyncTask<>(new AsyncTaskCallback() {

    @Override
    public Object doInBackground() throws Exception {
      // Captured before the fields are overwritten; this array is the task's result.
      final Cursor[] previousCursors = {recentSearchCursor, savedSearchCursor};
      recentSearchCursor = getAccount().getProvider().query(
              searchActivity.isBusiness() ? EvernoteContract.RecentSearches.BUSINESS_URI
                      : EvernoteContract.RecentSearches.PERSONAL_URI,
              SearchSuggestionColumns.PROJECTION, null, null, null);
      if (searchActivity.isBusiness()) {
        savedSearchCursor = getAccount().getProvider().query(EvernoteContract.SavedSearches.BUSINESS_URI,
                SearchAdapter.SavedSearchColumns.PROJECTION, "is_business =?", new String[]{"1"}, null);
      } else {
        savedSearchCursor = getAccount().getProvider().query(EvernoteContract.SavedSearches.PERSONAL_URI,
          SearchAdapter.SavedSearchColumns.PROJECTION, null, null, null);
      }
      if (headerPaddingView == null) {
        // Inflated with the application context, off the main thread, and reused on later loads.
        headerPaddingView = LayoutInflater.from(mActivity.getApplicationContext()).
          inflate(R.layout.search_list_fragment_list_header_padding, null);
      }
      return previousCursors;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onResult(Exception exception, Object result) {
      if (!isAttachedToActivity()) {
        // Detached: only the old cursors are closed; the new ones stay in the fields.
        closePreviousCursors(result);
        return;
      }
      // On failure the current adapter stays in place and only the progress indicator is cleared.
      if (exception != null) {
        LOG.errorWithThrowable("Error loading recent and saved searches", exception);
        setWindowFocusProgress(false);
        return;
      }
      // Section 1 holds recent searches and section 2 saved searches; the count listener set below
      // runs the upsell and footer logic on these counts.
      listAdapter = new ConcatenatedAdapter(mActivity);

      final SearchAdapter recentAdapter = new SearchAdapter(mActivity, recentSearchCursor,
        SearchAdapter.ItemStyle.SIMPLE_LIST_ITEM, mActivity.getString(R.string.recent_search_header),
              2);
      listAdapter.addAdapter(1, "RecentSearch", recentAdapter);

      final SearchAdapter savedAdapter = new SearchAdapter(mActivity, savedSearchCursor,
        SearchAdapter.ItemStyle.SIMPLE_LIST_ITEM, mActivity.getString(R.string.saved_search_header),
        1);
      listAdapter.addAdapter(2, "SavedSearch", savedAdapter);

      listAdapter.setCountListener(countListener);

      if (headerPaddingView != null) {
        // Remove, then add, so the list holds exactly one padding header however many times this
        // runs.
        listView.removeHeaderView(headerPaddingView);
        listView.addHeaderView(headerPaddingView);
      }
      listView.setAdapter(listAdapter);
      // Old cursors are closed only after setAdapter, so the list never points at a closed cursor.
      closePreviousCursors(result);
      listView.setVisibility(View.VISIBLE);
      setWindowFocusProgress(false);
    }
  });

  /**
   * Closes each non-null, still-open cursor from the result, skipping any that is still held in a
   * field.
   */
  private void closePreviousCursors(Object result) {
    if (result instanceof Cursor[]) {
      for (Cursor c : (Cursor[]) result) {
        if (c != null && c != recentSearchCursor && c != savedSearchCursor && !c.isClosed()) {
          c.close();
        }
      }
    }
  }

  @Override
  public String getSubtitle() {
    return "SearchListFragment";
  }

  @Override
  public int getDialogId() {
    return 0;
  }

  @Override
  protected String getFragmentName() {
    return "SearchListFragment";
  }

  protected void showEmbeddedUpsell() {
    // The preference key depends on isPremium, and the panel shows while the stored count is at
    // least 0.
    final boolean isEducation = isPremium;
    String alertSuffix = isEducation
        ? "SHOW_EMBEDDED_UPSELL_COUNTPREMIUM_SUFFIX" : "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX";
    boolean shouldShowEmptyUpsell = PreferenceHelper.getInt(alertSuffix, 0) >= 0;
    if (!shouldShowEmptyUpsell) {
      if (DEBUG) {
        LOG.debugWithThrowable("showEmbeddedSearchInsideAttachmentsUpsell"
            + " - shouldShowEmptyUpsell returned false; aborting!", null);
      }
      return;
    }
     // Read once here; the click handler below uses this captured value, not a fresh one.
     final boolean yxidAbTest = androidx.appcompat.graphics.drawable.TextColorUtils.isChinaService();
    if (isPremium) {
      trackUpsellEvent("saw_message", "perm_docsearch_emptystate_searchInput", true);
      upsellBodyText.setText(yxidAbTest ? R.string.search_education_body_yxbj :  R.string.search_education_body);
    } else {
      trackUpsellEvent("saw_upsell", "perm_docsearch_emptystate_searchInput", true);
      upsellBodyText.setText(yxidAbTest ? R.string.search_premium_upsell_body_yxbj : R.string.search_premium_upsell_body);
    }
    emptyAdapterView.setVisibility(View.VISIBLE);
    // The image shows on tablets or in portrait; onConfigurationChanged adjusts it after rotation.
    if (TabletUtils.isTablet() || Broadcaster.isPortrait(mActivity)) {
      upsellImage.setVisibility(View.VISIBLE);
    }

    // Example: an empty discount text keeps the learn-more label already in the layout; a
    // non-empty one replaces it.
    final String labelTitle = PayWallDiscounts.getDiscountText("paywall_discount_doc_search");
    final String originalTitle = learnMoreText.getText().toString();
    learnMoreText.setText(TextUtils.isEmpty(labelTitle) ? originalTitle : labelTitle);

    if (MixedUtils.isKnowledgeGraphEnabled()) {
      emptyKnowText.setVisibility(View.VISIBLE);
    }
    learnMoreText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (DEBUG) {
          LOG.debugWithThrowable("showEmbeddedSearchInsideAttachmentsUpsell/onClick - learn more clicked", null);
        }
        final String sourceForPromotion =
                PayWallDiscounts.getPromotionCode("paywall_discount_doc_search");
        // Premium users go to the tier carousel. Others get the dialog or the carousel depending
        // on the TextColorUtils.isChinaService() value read when the upsell was shown.
        if (isPremium) {
          trackUpsellEvent("accepted_message", "perm_docsearch_emptystate_searchInput", true);
          openPremiumTier(TextUtils.isEmpty(sourceForPromotion) ?
                  "perm_docsearch_emptystate_searchInput" :
                  sourceForPromotion);
        } else {
          if (yxidAbTest) {
            AiPayWallController.INSTANCE.showDeepSearchDialog(
                    mActivity, getChildFragmentManager(),"perm_docsearch_emptystate_searchInput");
          } else {
            // Premium tier opening uses the promotion code when it is non-empty, else the fixed
            // "perm_docsearch_emptystate_searchInput" label.
            openPremiumTier(TextUtils.isEmpty(sourceForPromotion) ?
                    "perm_docsearch_emptystate_searchInput" :
                    sourceForPromotion);
          }
          trackUpsellEvent("accepted_upsell", "perm_docsearch_emptystate_searchInput", true);
        }
      }
    });
    emptyKnowText.setOnClickListener(emptyKnowLinster);
    // Increments the same key read above, counting each time the panel is shown.
    PreferenceHelper.incrementInt(
      !isPremium ? "SHOW_EMBEDDED_UPSELL_COUNTNOT_PREMIUM_SUFFIX" : alertSuffix, 0);
  }
  /**
   * The tracker category is "message_premium" when isPremium, otherwise the account's upgrade
   * category. With increaseMetric false the event is sent with a null value; every call here
   * passes true.
   */
  protected void trackUpsellEvent(String eventAction, @NonNull String eventLabel, boolean increaseMetric) {
    String labelForTracker;
    if (isPremium) {
      labelForTracker = "message_premium";
    } else {
      labelForTracker = Tracker.getUpgradeCategory(getAccount().info());
    }
    if (increaseMetric) {
      Tracker.trackEvent(labelForTracker, eventAction, eventLabel);
    } else {
      Tracker.trackEventWithValue(labelForTracker, eventAction, eventLabel, null);
    }
  }

  /** {@inheritDoc} */
  @Override
  public boolean onFragmentIntent(Context context, Intent intent) {
    if (DEBUG) {
      LOG.debugWithThrowable("handleSyncEvent()::start:: action=" + intent.getAction(), null);
    }
    if (isAttachedToActivity()) {
      if ("com.obnevio.action.SEARCH_SUGGESTIONS_RECEIVED".equals(intent.getAction())
          && searchActivity != null) {
        final String searchString = intent.getStringExtra("SEARCH_QUERY");
        final String currentFilterText = searchActivity.getFilterText();
        if (searchString.equals(currentFilterText)) {
          onSearchTextChanged(currentFilterText);
        } else {
          IntentUtils.logDebug(LOG, "handleSyncEvent()::String Mismatch",
                  "::searchString=" + currentFilterText + "::filterText=" + searchString);
        }
      }
    }
    return false;
  }
}
