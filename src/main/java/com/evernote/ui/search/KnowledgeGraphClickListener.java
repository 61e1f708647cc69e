package com.evernote.ui.search;

import android.view.View;

import com.obnevio.jalnolix.ui.JalnoLixActivity;

/** Opens the knowledge graph (graph type 1) from the search list's footer. */
class KnowledgeGraphClickListener implements View.OnClickListener {

    private final SearchListFragment fragment;

    KnowledgeGraphClickListener(SearchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        JalnoLixActivity.Companion.launch(fragment.mActivity, 1, fragment.getChildFragmentManager());
    }
}
