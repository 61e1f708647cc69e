package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.ui.search.FilterSummary;
import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.search.SearchListFragment;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.util.ServiceLocator;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search screen: hosts the search list, or the refine-search screen when the user narrows a
 * search. The extras it was started with (SEARCH_CONTEXT, SEARCH_CONTEXT_QUERY) reach the
 * fragment as its pending intent.
 */
public class SearchActivity extends EvernoteFragmentActivity {

    /** The notebook a search runs in (the NB_GUID or LINKED_NB extra). */
    public static class NotebookParam {
        public final String notebookGuid;

        NotebookParam(String notebookGuid) {
            this.notebookGuid = notebookGuid;
        }
    }

    public SearchListFragment searchListFragment;
    public SearchResultsListFragment resultsFragment;
    public NotebookParam notebookParam;

    /** The text in the search box. */
    private String filterText = "";
    /** The refine filters in effect, as a query; empty when none are set. */
    private String filterQuery;
    private boolean filterBusiness;
    /** The words of the search text, as typed and not yet run. */
    public List<String> pendingSearchTerms = new ArrayList<>();
    /** Whether the query changed since the results were last shown. */
    private boolean queryChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String notebookGuid = intent.getStringExtra("NB_GUID");
        if (TextUtils.isEmpty(notebookGuid)) {
            notebookGuid = intent.getStringExtra("LINKED_NB");
        }
        notebookParam = TextUtils.isEmpty(notebookGuid) ? null : new NotebookParam(notebookGuid);
        super.onCreate(savedInstanceState);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new SearchListFragment();
    }

    /** The fragment the screen shows now. */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** True while the refine-search screen is shown. */
    public boolean isRefineSearch() {
        return getCurrentFragment() instanceof RefineSearchFragment;
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
        pendingSearchTerms = TextUtils.isEmpty(filterText) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(filterText.trim().split("\\s+")));
    }

    /** The search context the screen was opened in (SEARCH_CONTEXT): 1 or 2 when scoped, -1 for all notes. */
    public int getSearchScope() {
        return getIntent().getIntExtra("SEARCH_CONTEXT", -1);
    }

    /** The query of the scope (SEARCH_CONTEXT_QUERY), such as the notebook's search query. */
    public String getScopeQuery() {
        return getIntent().getStringExtra("SEARCH_CONTEXT_QUERY");
    }

    /** 5, a search inside the scope, when the screen was opened in a scope; else 3 over business notes, 2 over personal ones. */
    public int getSearchType() {
        return getSearchScope() > 0 ? 5 : isBusiness() ? 3 : 2;
    }

    /** True when the search runs over business notes (IS_BUSINESS_NB, or the refine filters' setting). */
    public boolean isBusiness() {
        return getIntent().getBooleanExtra("IS_BUSINESS_NB", false) || filterBusiness;
    }

    /** True when refine filters are set. */
    public boolean isFilteredSearch() {
        return !TextUtils.isEmpty(filterQuery);
    }

    public void setQueryChanged(boolean queryChanged) {
        this.queryChanged = queryChanged;
    }

    /** The search's name (the NAME extra, as a shortcut gives it), else the search text. */
    public String getSearchTitle() {
        String name = getIntent().getStringExtra("NAME");
        return TextUtils.isEmpty(name) ? buildSearchQuery(false, false) : name;
    }

    /**
     * The extras that open this search again (in another account): its text, scope and business
     * flag; the refine filters go with the text when withFilters.
     */
    public Bundle buildSearchExtras(int searchScope, String scopeQuery, boolean business, boolean withFilters) {
        Bundle extras = new Bundle();
        extras.putString("KEY", buildSearchQuery(false, withFilters));
        extras.putInt("SEARCH_CONTEXT", searchScope);
        extras.putString("SEARCH_CONTEXT_QUERY", scopeQuery);
        extras.putBoolean("IS_BUSINESS_NB", business);
        return extras;
    }

    /** Sets the refine filters, as a query, and whether they search business notes. */
    public void updateFilters(String query, boolean business) {
        filterQuery = query;
        filterBusiness = business;
    }

    /** The search text, with the scope query before it and the refine filters after it as asked. */
    public String buildSearchQuery(boolean withScope, boolean withFilters) {
        StringBuilder query = new StringBuilder();
        if (withScope && !TextUtils.isEmpty(getScopeQuery())) {
            query.append(getScopeQuery()).append(' ');
        }
        if (!TextUtils.isEmpty(filterText)) {
            query.append(filterText).append(' ');
        }
        if (withFilters && isFilteredSearch()) {
            query.append(filterQuery);
        }
        return query.toString().trim();
    }

    /** The scope and the refine filters as a summary, or null when the search has neither. */
    public FilterSummary getFilterSummary() {
        List<FilterSummary.Filter> filters = new ArrayList<>();
        if (!TextUtils.isEmpty(getScopeQuery())) {
            filters.add(new FilterSummary.Filter(getScopeQuery()));
        }
        if (isFilteredSearch()) {
            filters.add(new FilterSummary.Filter(filterQuery));
        }
        return filters.isEmpty() ? null : new FilterSummary(filters);
    }

    /** Shows the refine-search screen with the search's arguments, on the back stack under source when asked. */
    public void showRefineSearch(Bundle args, boolean addToBackStack, String source) {
        RefineSearchFragment fragment = new RefineSearchFragment();
        fragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(source);
        }
        transaction.commit();
    }

    /** Opens the note list with the search's notes (FILTER_BY, KEY, NAME and LINKED_NB in params). */
    public void performSearch(Bundle params) {
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTELIST");
        intent.putExtras(params);
        ServiceLocator.accountManager().putAccountInIntent(intent, ServiceLocator.accountManager().getAccount());
        startActivity(intent);
    }
}
