/*
 * Shows the star count in tv_num_star with the same title string as the collection count, grouped
 * by DecimalFormat with the star unit; 1234567 gives "1,234,567" in an English locale.
 */
package com.obnevio.eldaren.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import java.text.DecimalFormat

internal class StarCountObserver(private val fragment: EldarenMainFragment) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        val count = t as Int
        fragment.requireView().findViewById<TextView>(R.id.tv_num_star).text = fragment.getString(
            R.string.solvira_num_title,
            DecimalFormat("#,###,###").format(count),
            fragment.getString(R.string.solvira_type_star_num)
        )
    }
}
