/*
 * Search screen with one input over a fragment container that shows either search history or
 * search results. Starting the screen or clearing the text shows history with the keyboard up. An
 * editor action with text, or searchKeyword, switches to results and submits the text.
 * currentFragment records what switchFragment last showed, so repeated requests reuse it.
 */
package com.obnevio.discoveryinxiang;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.search.ActionModeListeningEditText;
import com.evernote.ui.widget.SimpleTextWatcher;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.StringUtils;
import com.obnevio.base.BaseActivity;
import com.obnevio.base.BaseFragment;
import com.obnevio.eldaren.R;

public class EverHubNoteSearchActivity extends BaseActivity {

    /**
     * Flag passed to hideKeyboardWithToken.
     */
    public static final int DEFAULT_FLAG = 0;

    public ActionModeListeningEditText searchInput;

    private EvernoteFragment currentFragment;

    private EverHubNoteSearchHistoryFragment historyFragment;

    private EverHubSearchResultFragment resultFragment;

    private ImageView clearButton;

    /**
     * Shows the clear button while there is text; once the text becomes empty, history returns.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
                showHistory();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Zero resources disable the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_search);
        findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton = findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text runs the watcher, which hides this button and shows history.
                searchInput.setText("");
            }
        });
        searchInput = findViewById(R.id.search);
        searchInput.setHint(getResources().getString(R.string.everhub_search_hint));
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        searchInput.addTextChangedListener(textWatcher);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // An empty query returns false, leaving the editor action unconsumed and the
                // current fragment unchanged.
                if (!StringUtils.isEmptyText(getSearchText())) {
                    showSearchResult();
                    return true;
                }

                return false;
            }
        });
        showHistory();
        Tracker.trackEvent("discover", "search_page", "show_search_page", null);
    }

    private String getSearchText() {
        String searchText = searchInput.getText().toString();
        return searchText;
    }

    private void showHistory() {
        // True unless history is already current; on the first call both fields are null, so the
        // identity test fails but the instanceof test passes.
        if (currentFragment != historyFragment || !(currentFragment instanceof EverHubNoteSearchHistoryFragment)) {
            if (historyFragment == null) {
                historyFragment = new EverHubNoteSearchHistoryFragment();
            }
            switchFragment(historyFragment);
            // Every switch to history also requests the keyboard and keeps it visible through the
            // window's soft input mode.
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams
                    .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    final void showSearchResult() {
        // With results already shown, the text is resubmitted directly, without the emptiness
        // check used when switching.
        if (currentFragment == resultFragment && currentFragment instanceof EverHubSearchResultFragment) {
            resultFragment.submitSearch(getSearchText());
        } else {
            if (resultFragment == null) {
                resultFragment = new EverHubSearchResultFragment();
            }
            // An empty query while history is shown switches nothing, but the keyboard is still
            // hidden below.
            if (!StringUtils.isEmptyText(getSearchText())) {
                switchFragment(resultFragment);
                resultFragment.submitSearch(getSearchText());
            }
        }
        KeyboardUtils.hideKeyboardWithToken(this, (searchInput).getApplicationWindowToken(), DEFAULT_FLAG);
    }

    private void switchFragment(BaseFragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both fragments are added under the same tag.
        transaction.replace(R.id.fragment_container, newFragment, "search_history_fragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
        // Runs the replace now, so the result fragment is attached before showSearchResult calls
        // submitSearch on it; commitAllowingStateLoss lets the commit go through even after state
        // is saved.
        getSupportFragmentManager().executePendingTransactions();
        currentFragment = newFragment;
    }

    /**
     * Fills the input with the cursor at the end, then searches; an empty keyword makes the
     * watcher show history, and no search runs.
     */
    public void searchKeyword(String keyword) {
        (searchInput).setText(keyword);
        (searchInput).setSelection(keyword.length());
        showSearchResult();
    }

}
