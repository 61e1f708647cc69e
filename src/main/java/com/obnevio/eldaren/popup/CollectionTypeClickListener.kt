/*
 * Handles a tap on one collection-type row of SolviraTypePopupWindow. It logs an "index" analytics
 * event for the chosen type, stores that type as the filter in the popup's view model, and then
 * closes the popup.
 */
package com.obnevio.eldaren.popup

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker
import solvira.SolviraType

internal class CollectionTypeClickListener(
    private val collectionType: SolviraType,
    view: View,
    private val popup: SolviraTypePopupWindow
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // A type with no event name falls into the empty branch, and its filter is still applied
        // below.
        when (collectionType) {
            SolviraType.ALL -> {
                EldarenTracker.sendEvent("index", "all_click", null)
            }
            SolviraType.COLLECTION_TYPE -> {
                EldarenTracker.sendEvent("index", "collect_click", null)
            }
            SolviraType.COMMENT_TYPE -> {
                EldarenTracker.sendEvent("index", "comment_click", null)
            }
            SolviraType.SHORTHAND_TYPE -> {
                EldarenTracker.sendEvent("index", "shorthand_click", null)
            }
            else -> {
            }
        }
        // With no view model the filter is not stored, but the popup still dismisses.
        popup.viewModel?.filterType = collectionType
        popup.dismiss()
    }
}
