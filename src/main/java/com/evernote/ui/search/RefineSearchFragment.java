package com.evernote.ui.search;

import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.SearchActivity;
import com.obnevio.eldaren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen that narrows a search; while it is shown, the search screen's toolbar acts as a
 * main screen's (see EvernoteFragment.setupToolbar). It lists the notebooks and tags of the
 * search's notes (the linked ones for a linked or business search: SearchType 3, is_linked, or
 * FILTER_BY 7 or 9) and All notes; the one picked goes to the search screen as the filter
 * notebook:"name" or tag:"name" (after SEARCH_QUERY when the results handed one), and the screen
 * goes back to the search it was opened from.
 */
public class RefineSearchFragment extends EvernoteFragment {

    /** Each row's filter: null for a section's title, "" for All notes. */
    private final List<String> filters = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        int filterBy = args.getInt("FILTER_BY");
        boolean business = ((SearchActivity) mActivity).isBusiness() || args.getInt("SearchType") == 3 || filterBy == 7 || filterBy == 9;
        boolean linked = business || args.getBoolean("is_linked");
        List<String> labels = new ArrayList<>();
        filters.clear();
        add(labels, getString(R.string.all_notes), "");
        add(labels, getString(R.string.notebooks), null);
        load(labels, linked ? ProviderContract.LinkedNotebooks.CONTENT_URI : ProviderContract.Notebooks.CONTENT_URI,
                linked ? "share_name" : "name", "notebook:\"");
        add(labels, getString(R.string.tags), null);
        load(labels, linked ? ProviderContract.LinkedTags.CONTENT_URI : ProviderContract.Tags.CONTENT_URI, "name", "tag:\"");

        View root = inflater.inflate(R.layout.refine_search_fragment, container, false);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        initToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> mActivity.onBackPressed());
        ListView list = (ListView) root.findViewById(R.id.refine_search_list);
        list.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_1, labels) {
            @Override
            public boolean isEnabled(int position) {
                return filters.get(position) != null;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTypeface(null, isEnabled(position) ? Typeface.NORMAL : Typeface.BOLD);
                return row;
            }
        });
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> pick(filters.get(position), args.getString("SEARCH_QUERY"), business));
        return root;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.search_refine);
    }

    private void add(List<String> labels, String label, String filter) {
        labels.add(label);
        filters.add(filter);
    }

    /** The names in nameColumn of the rows at uri, each a row whose filter is prefix + name + ". */
    private void load(List<String> labels, Uri uri, String nameColumn, String prefix) {
        Cursor c = getAccount().getProvider().query(uri, new String[]{nameColumn}, null, null, nameColumn + " COLLATE LOCALIZED ASC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                if (!TextUtils.isEmpty(c.getString(0))) {
                    add(labels, c.getString(0), prefix + c.getString(0) + "\"");
                }
            }
        } finally {
            c.close();
        }
    }

    /** Hands the narrowed query to the search screen and goes back to the search it came from. */
    void pick(String filter, String searchQuery, boolean business) {
        String query = TextUtils.isEmpty(searchQuery) ? filter : filter.isEmpty() ? searchQuery : searchQuery + " " + filter;
        ((SearchActivity) mActivity).updateFilters(query.isEmpty() ? null : query, business);
        FragmentManager fragments = getParentFragmentManager();
        if (fragments.getBackStackEntryCount() > 0) {
            fragments.popBackStack();
        } else {
            // Opened from the results, which it replaced: they come back with the narrowed query.
            fragments.beginTransaction().replace(R.id.fragment_container, new SearchResultsListFragment()).commit();
        }
    }
}
