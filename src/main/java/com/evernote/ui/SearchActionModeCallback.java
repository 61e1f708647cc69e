/*
 * Drives the search action mode for a SearchBarController. It builds the search field when the
 * mode starts and closes the search when the mode ends, writing its results straight into the
 * controller's fields. Each event first goes to the controller's optional actionModeCallback.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.evernote.ui.helper.ScreenUtils;
import com.evernote.ui.widget.EditTextContainerView;
import com.obnevio.eldaren.R;

class SearchActionModeCallback implements ActionMode.Callback {

    final SearchBarController owner;
    final String query;

    SearchActionModeCallback(SearchBarController owner, String query) {
        this.owner = owner;
        this.query = query;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The outside callback's result is ignored, and this method returns false whatever it
        // answers.
        if (owner.actionModeCallback != null) {
            owner.actionModeCallback.onActionItemClicked(mode, item);
        }

        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        if (owner.actionModeCallback != null) {
            owner.actionModeCallback.onCreateActionMode(mode, menu);
        }

        // Recorded so that closeSearchMode can finish the mode later.
        owner.actionMode = mode;

        // Inflated without a parent, which is why the lint warning is suppressed; setCustomView
        // below attaches it to the action mode.
        owner.searchContainer = (EditTextContainerView) owner.activity.getLayoutInflater().inflate(R.layout.search_actionbar_layout, null, false);
        // A null query means the opening animation runs, and SearchTransitionListener makes the
        // container visible near its end.
        if (query == null) {
            owner.searchContainer.setVisibility(View.INVISIBLE);
        }
        owner.searchContainer.prepare();
        owner.searchEditText = owner.searchContainer.getEditText();
        // The watcher is attached before setText, so the initial query reaches it.
        owner.searchEditText.addTextChangedListener(owner.textWatcher);

        owner.searchEditText.setHint(owner.hint);
        owner.searchEditText.setText(query);
        ScreenUtils.showKeyboardDelayed(owner.searchEditText, 500L);

        mode.setCustomView(owner.searchContainer);

        // Marks search as open even when the mode is started directly through startSearchMode with
        // a query rather than by a click.
        owner.setSearchActive(true);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (owner.actionModeCallback != null) {
            owner.actionModeCallback.onDestroyActionMode(mode);
        }

        // Cleared before closeSearch, so closeSearchMode does not call finish on the mode that is
        // already being destroyed.
        owner.actionMode = null;
        owner.closeSearch();
        mode.setCustomView(null);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        if (owner.actionModeCallback != null) {
            owner.actionModeCallback.onPrepareActionMode(mode, menu);
        }

        // Returning false tells the platform the menu was not changed.
        return false;
    }
}
