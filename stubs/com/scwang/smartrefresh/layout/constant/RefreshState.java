// Stand-in for SmartRefreshLayout's RefreshState: the states of a pull-to-refresh / pull-to-load-more gesture.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, PullUpToLoad, ReleaseToRefresh, ReleaseToLoad, Refreshing, Loading, RefreshFinish, LoadFinish
}
