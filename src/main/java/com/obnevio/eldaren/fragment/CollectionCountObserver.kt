/*
 * Shows the collection count in tv_num, grouped by DecimalFormat and followed by the fragment's
 * unit; 12345 gives "12,345" in an English locale, and the cast throws on null or a non-Int value.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import java.text.DecimalFormat

internal class CollectionCountObserver(private val fragment: EldarenMainFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val count = t as Int
        fragment.requireView().findViewById<TextView>(R.id.tv_num).text = fragment.getString(
            R.string.solvira_num_title,
            DecimalFormat("#,###,###").format(count),
            fragment.getUnit()
        )
    }
}
