/*
 * Click handler bound to one adapter row that forwards the row position and its category to the
 * adapter's listener.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.View;

import com.obnevio.discoveryinxiang.model.CategoryInfo;

class ChannelClickListener implements View.OnClickListener {
    final ChannelAdapter adapter;
    final int position;

    ChannelClickListener(ChannelAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // View type 0 reports a null category; other rows read categories at position - 1, so the
        // categories list is offset by one row.
        adapter.listener.onItemClick(position, adapter.getItemViewType(position) == 0 ? null : (CategoryInfo) adapter.categories.get(position - 1));
    }
}
