/*
 * Reuses the header's spinner and tip as a load-more footer for SmartRefreshLayout and tracks a
 * no-more-data flag. After setNoMoreData(true) the spinner is hidden and onStateChanged stops
 * restoring it. onFinish returns 1000 rather than 0 as the finish duration in milliseconds.
 * onStateChanged replaces the header's handler without calling super, so the footer never starts
 * the user-info fetch.
 */
package com.obnevio.eldaren.widget.smart_refresh

import android.content.Context
import android.util.AttributeSet
import com.obnevio.eldaren.R
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

class RefreshFooterView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RefreshHeaderView(context, attrs, defStyleAttr), RefreshFooter {

    private var noMoreData = false

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        // A failed load only puts the tip back to the loading text.
        if (!success) {
            loadingTip.text = context.getString(R.string.eldaren_loading)
        }
        return if (noMoreData) 1000 else 0
    }

    override fun setNoMoreData(noMore: Boolean): Boolean {
        noMoreData = noMore
        if (noMore) {
            loadingProgress.visibility = GONE
        }
        return true
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // Every state except LoadFinish resets the progress bar and the tip, unless there is no more data.
        if (newState != RefreshState.LoadFinish && !noMoreData) {
            loadingProgress.visibility = VISIBLE
            loadingTip.text = context.getString(R.string.eldaren_loading)
        }
    }
}
