package com.evernote.ui.search;

import android.view.View;

import com.obnevio.jalnolix.ui.JalnoLixActivity;

/** Opens the knowledge graph (graph type 1) from the search list's footer. */
class ApplyJoinPresenter implements View.OnClickListener {

    private final SearchListFragment fragment;

    ApplyJoinPresenter(SearchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        JalnoLixActivity.Companion.launch(fragment.mActivity, 1, fragment.getChildFragmentManager());
    }
}
