/*
 * Scroll listener tied to a HomeRefreshLayout. It passes each callback to the layout's
 * externalScrollListener first, when one is set, so outside code still receives the list events.
 */
package com.obnevio.home.view;

import android.widget.AbsListView;

class HomeRefreshScrollListener implements AbsListView.OnScrollListener {
    final HomeRefreshLayout refreshLayout;

    HomeRefreshScrollListener(HomeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (refreshLayout.externalScrollListener != null) {
            refreshLayout.externalScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // After forwarding, each scroll callback also calls the layout's onListScrolled.
        // Scroll-state changes below are only forwarded and don't reach the layout.
        HomeRefreshLayout.onListScrolled(refreshLayout);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (refreshLayout.externalScrollListener != null) {
            refreshLayout.externalScrollListener.onScrollStateChanged(absListView, scrollState);
        }
    }
}
