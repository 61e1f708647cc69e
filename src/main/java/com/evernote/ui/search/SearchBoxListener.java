package com.evernote.ui.search;

import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.ui.widget.SimpleTextWatcher;

/**
 * The search list's search box: typed text is shown with its suggestions (an empty box shows the
 * recent and saved searches), and the keyboard's search key searches the text in the note list.
 */
class SearchBoxListener extends SimpleTextWatcher implements TextView.OnEditorActionListener {

    private final SearchListFragment fragment;
    private final SearchRowClickListener rowSearch;

    SearchBoxListener(SearchListFragment fragment, SearchRowClickListener rowSearch) {
        this.fragment = fragment;
        this.rowSearch = rowSearch;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        fragment.searchActivity.setFilterText(text);
        fragment.setSearchMode(TextUtils.isEmpty(text));
        fragment.onSearchTextChanged(text);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_SEARCH || TextUtils.isEmpty(v.getText())) {
            return false;
        }
        rowSearch.search(v.getText().toString());
        return true;
    }
}
