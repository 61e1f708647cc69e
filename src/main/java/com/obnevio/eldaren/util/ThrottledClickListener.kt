/*
 * Drops clicks arriving sooner than the delay stored in a view tag after the previous click, whose
 * time is kept in another tag.
 */
package com.obnevio.eldaren.util

import android.view.View
import com.obnevio.eldaren.R

/**
 * 限次点击事件
 */
internal class ThrottledClickListener(
    private val view: View,
    private val action: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        var lastTriggerTime =
            if (view.getTag(R.id.collector_triggerLastTimeKey) != null) view.getTag(R.id.collector_triggerLastTimeKey) as Long
            else 0L
        val triggerDelay =
            if (view.getTag(R.id.collector_triggerDelayKey) != null) view.getTag(R.id.collector_triggerDelayKey) as Long
            else -1L

        val isTriggered = currentTime - lastTriggerTime >= triggerDelay

        // The time is stored even for dropped clicks, so taps every 500 ms with an 800 ms delay
        // never fire again after the first.
        view.setTag(R.id.collector_triggerLastTimeKey, currentTime)
        if (isTriggered) {
            action(view)
        }
    }
}
