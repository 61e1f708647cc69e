package com.evernote.ui.search;

import android.view.View;

import com.obnevio.jalnolix.ui.JalnoLixActivity;

/** Opens the two-way link graph (graph type 2) from the search list's footer. */
class BidiGraphClickListener implements View.OnClickListener {

    private final SearchListFragment fragment;

    BidiGraphClickListener(SearchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        JalnoLixActivity.Companion.launch(fragment.mActivity, 2, fragment.getChildFragmentManager());
    }
}
