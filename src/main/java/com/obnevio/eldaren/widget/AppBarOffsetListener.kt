/*
 * Turns AppBarLayout offset updates into three states and calls onStateChanged only when the state
 * changes, keeping the last state in currentState. Offset 0 means expanded. An offset whose
 * magnitude reaches totalScrollRange means collapsed, and anything in between means idle.
 */
package com.obnevio.eldaren.widget

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Describe: appbar滑动状态监听
 */
abstract class AppBarOffsetListener : AppBarLayout.OnOffsetChangedListener {
    companion object {
       const val STATE_EXPANDED = 1
       const val STATE_COLLAPSED = 2
       const val STATE_IDLE = 3
    }

    // 默认状态 idle
    private var currentState = STATE_IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (verticalOffset == 0) {// 展开
            if (currentState != STATE_EXPANDED) {
                onStateChanged(appBarLayout, STATE_EXPANDED)
            }
            currentState = STATE_EXPANDED
        } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {// 折叠
            if (currentState != STATE_COLLAPSED) {
                onStateChanged(appBarLayout, STATE_COLLAPSED)
            }
            currentState = STATE_COLLAPSED
        } else {// 过渡
            if (currentState != STATE_IDLE) {
                onStateChanged(appBarLayout, STATE_IDLE)
            }
            currentState = STATE_IDLE
        }
    }

    /**
     * 滑动时的状态回调
     * @param appBarLayout
     * @param state STATE_EXPANDED // 展开 | STATE_COLLAPSED // 折叠 | STATE_IDLE  // 过渡
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: Int)
}
