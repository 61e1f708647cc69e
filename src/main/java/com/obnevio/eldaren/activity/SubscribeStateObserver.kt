/*
 * Shows the cancel-subscription text while the observed value is true and hides it otherwise.
 */
package com.obnevio.eldaren.activity

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

internal class SubscribeStateObserver<T>(private val activity: OrderHistoryActivity) : Observer<T> {
    override fun onChanged(it: T) {
        activity.findViewById<AppCompatTextView>(R.id.cancel_subscribe)
            .visibility =
            if (it as Boolean) View.VISIBLE else View.GONE
    }
}
