/*
 * Provides a SmartRefreshLayout pull-to-refresh header by inflating a progress bar and a tip into
 * itself. Every state except RefreshFinish shows the spinner and the refreshing text.
 * RefreshFooterView extends it and reuses both views through the protected fields.
 */
package com.obnevio.eldaren.widget.smart_refresh

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smartrefresh.layout.internal.InternalAbstract
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.KUserInfoManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState

open class RefreshHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InternalAbstract(context, attrs, defStyleAttr) {

    protected val loadingTip: TextView
    protected val loadingProgress: ProgressBar

    init {
        // Passing this as the root attaches the inflated layout to the header and returns the
        // header, so findViewById on it finds the child views.
        val root = LayoutInflater.from(context).inflate(R.layout.eldaren_header_layout, this)
        loadingTip = root.findViewById(R.id.tv_loading_tip)
        loadingProgress = root.findViewById(R.id.pb_loading)
    }

    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        if (newState != RefreshState.RefreshFinish) {
            loadingProgress.visibility = View.VISIBLE
            loadingTip.text = context.getString(R.string.eldaren_refreshing)
            // Dragging past the threshold and back re-enters PullDownToRefresh, so a single
            // gesture can call KUserInfoManager.fetch more than once.
            if (newState == RefreshState.PullDownToRefresh) {
                KUserInfoManager.fetch()
            }
        }
    }

}
