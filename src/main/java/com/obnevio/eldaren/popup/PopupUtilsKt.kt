/*
 * Shared popup helpers. setupPopup turns a PopupWindow into a full-screen, focusable overlay that
 * closes when a touch reaches its content view unconsumed. The two Context properties read the
 * system bar heights from the platform dimension resources and give 0 when a resource is absent.
 */
package com.obnevio.eldaren.popup

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.PopupWindow

@SuppressLint("ClickableViewAccessibility")
fun setupPopup(popupWindow: PopupWindow) {
    popupWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#16000000")))
    // A full-screen size lets the background cover the whole screen and lets child margins place
    // the content, which showAboveView depends on.
    popupWindow.width = MATCH_PARENT
    popupWindow.height = MATCH_PARENT
    popupWindow.isOutsideTouchable = true
    popupWindow.isFocusable = true
    // Children that consume their own touches, such as clickable rows, keep the popup open; a down
    // event anywhere else in the content closes it.
    popupWindow.contentView.setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    popupWindow.dismiss()
                }
            }
            // true代表事件用完
            // false代表事件还没用完 还要向下传递
            return true
        }
    })
}

val Context.statusBarHeight: Int
    get() {
        val resources: Resources = resources
        val resourceId: Int = resources.getIdentifier("status_bar_height",
            "dimen", "android")
        val result: Int
        // getIdentifier returns 0 when no resource has that name, so that case yields a height of
        // 0 px instead of a lookup failure.
        result = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }

        return result
    }

val Context.navigationBarHeight: Int
    get() {
        val resources: Resources = resources
        // Same lookup as statusBarHeight, so a device without this resource also gets 0.
        val resourceId: Int =
            resources.getIdentifier("navigation_bar_height",
                "dimen", "android")
        //获取NavigationBar的高度
        val height: Int = if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
        return height
    }
