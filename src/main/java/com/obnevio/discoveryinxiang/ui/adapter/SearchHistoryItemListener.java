/*
 * Click handler that reports a tap on one search history row to the adapter's listener, if one is
 * set.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

class SearchHistoryItemListener implements View.OnClickListener {
    final EverhubSearchHistoryAdapter adapter;
    final int position;

    SearchHistoryItemListener(EverhubSearchHistoryAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            // The position is fixed when the handler is built, while the entry is looked up when
            // clicked.
            adapter.listener.onItemClick(position, adapter.fragment.searchHistory.get(position));
        }
    }
}
