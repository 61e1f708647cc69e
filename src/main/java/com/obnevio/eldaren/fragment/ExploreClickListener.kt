/*
 * Click handler for the settings fragment that logs an explore_click tracking event and then opens
 * CollectionSquareActivity from the fragment's context.
 */
package com.obnevio.eldaren.fragment

import android.content.Intent
import android.view.View
import com.obnevio.eldaren.activity.CollectionSquareActivity
import com.obnevio.eldaren.util.EldarenTracker

internal class ExploreClickListener(
    private val fragment: SolviraSettingFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        EldarenTracker.trackMine("explore_click")
        fragment.startActivity(Intent(fragment.context, CollectionSquareActivity::class.java))
    }

}
