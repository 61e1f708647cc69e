package com.evernote.ui;

import androidx.fragment.app.Fragment;

import com.evernote.ui.search.RefineSearchFragment;
import com.evernote.ui.search.SearchListFragment;
import com.obnevio.eldaren.R;

/**
 * Search screen: hosts the search list, or the refine-search screen when the user narrows a
 * search. The extras it was started with (SEARCH_CONTEXT, SEARCH_CONTEXT_QUERY) reach the
 * fragment as its pending intent.
 */
public class SearchActivity extends EvernoteFragmentActivity {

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
}
