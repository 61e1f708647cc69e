/*
 * Handles a graphical-style pick in the filter dialog by recording a click event and then writing
 * the choice into the view model's graphicalStyle.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.library.bean.GraphicalStyle
import com.obnevio.library.view.LibraryFilterDialog
import java.util.Locale

class GraphicalStyleSelectedListener(private val fragment: SuggestLibraryFragment) :
    LibraryFilterDialog.OnFilterItemSelectedListener<GraphicalStyle> {

    override fun onItemSelected(view: View, value: GraphicalStyle) {
        val res = (value as GraphicalStyle)
        // The event label is the name, lowercased in the default locale.
        Tracker.trackEvent("Library", "click_graphical_style", res.name.lowercase(Locale.getDefault()), null)
        fragment.viewModel.graphicalStyle.value = res
    }
}
