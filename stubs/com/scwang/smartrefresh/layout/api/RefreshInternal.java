// Stand-in for SmartRefreshLayout's RefreshInternal: a header or footer view that follows the layout's state.
package com.scwang.smartrefresh.layout.api;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshInternal {
    void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState);

    /** The refresh or load finished; returns how many milliseconds the finished state stays on screen. */
    int onFinish(@NonNull RefreshLayout refreshLayout, boolean success);
}
