/*
 * Extension functions attach a click listener that ignores repeat clicks within a delay, 800 ms
 * unless given; the generic variants all route to triggerClick, which passes the action the view
 * typed as its own class.
 */
package com.obnevio.eldaren.util

import android.view.View
import com.obnevio.eldaren.R

/**
 * 防多次点击事件，可自由设置限制判定间隔，默认800毫秒
 */
fun View.setOnClickListenerWithTrigger(
    delay: Long = 800, // 默认判定事件间隔
    action: (View) -> Unit
) {
    // The delay lives in a view tag, so a later call on the same view replaces it for that view.
    setTag(R.id.collector_triggerDelayKey, delay)
    setOnClickListener(ThrottledClickListener(this, action))
}

/**
 * The same throttled click under the names the callers use; the action gets the clicked view.
 */
fun <T : View> T.triggerClick(delay: Long = 800, action: (T) -> Unit) =
    setOnClickListenerWithTrigger(delay) { action(this) }

fun <T : View> T.trigger(delay: Long = 800, action: (T) -> Unit) = triggerClick(delay, action)

fun <T : View> T.triggerOnClick(delay: Long = 800, action: (T) -> Unit) = triggerClick(delay, action)

fun <T : View> T.bindClick(delay: Long = 800, action: (T) -> Unit) = triggerClick(delay, action)

fun <T : View> T.setThrottledClickListener(delay: Long = 800, action: (T) -> Unit) = triggerClick(delay, action)

fun <T : View> T.clickActionTriggerAnyway(delay: Long = 800, action: (T) -> Unit) = triggerClick(delay, action)
