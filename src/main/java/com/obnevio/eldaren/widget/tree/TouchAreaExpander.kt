/*
 * Grows a child's touch area by padding pixels on each side and installs it as the parent's
 * TouchDelegate.
 */
package com.obnevio.eldaren.widget.tree

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import app.util.AppUtils

internal class TouchAreaExpander(private val view: View, private val padding: Int, private val parentView: View) : Runnable {

    override fun run() {
        val delegateArea = Rect()
        // The hit rect is in the parent's coordinates, which TouchDelegate expects; e.g. bounds
        // (10,10)-(34,34) with padding 36 become (-26,-26)-(70,70). A parent holds one delegate,
        // so the last run wins.
        view.getHitRect(delegateArea)

        // 扩展点击区域
        delegateArea.left -= padding
        delegateArea.top -= padding
        delegateArea.right += padding
        delegateArea.bottom += padding

        // 调试输出扩展后的点击区域
        AppUtils.logDebug("expand touch region $delegateArea")

        // 设置 TouchDelegate
        parentView.touchDelegate = TouchDelegate(delegateArea, view)
    }
}
