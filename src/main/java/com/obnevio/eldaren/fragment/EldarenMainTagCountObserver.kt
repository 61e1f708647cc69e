/*
 * Shows a count in a text view and hides that view when the count is null or zero.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R

class EldarenMainTagCountObserver<T>(private val fragment: EldarenMainFragment) : Observer<T> {
    override fun onChanged(t: T?) {
        // The cast throws if the observed value is anything other than an Int or null.
        val num = t as Int?
        val hasCount = num != null && num != 0
        fragment.requireView().findViewById<TextView>(R.id.tv_num_collector_without_tag).isVisible = hasCount
        fragment.requireView().findViewById<TextView>(R.id.tv_num_collector_without_tag).text = "$num"
    }
}
