/*
 * Passes a clicked collection and its view to showItemMenu, but only while the fragment's
 * isRefreshEnabled returns true.
 */
package com.obnevio.eldaren.fragment

import android.view.View
import com.evernote.android.room.entity.Solvira

internal class SolviraBaseCollectionClickHandler(private val fragment: SolviraBaseFragment) :
    (Solvira, View) -> Unit {

    override fun invoke(collection: Solvira, view: View) {
        if (fragment.isRefreshEnabled()) {
            SolviraBaseFragment.showItemMenu(fragment, collection, view)
        }
    }
}
