/*
 * Handles an orientation pick in the filter dialog by logging a click event and then setting the
 * view model's orientation to the chosen value.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.library.bean.Orientation
import com.obnevio.library.view.LibraryFilterDialog
import java.util.Locale

class OrientationSelectedListener(private val fragment: SuggestLibraryFragment) :
    LibraryFilterDialog.OnFilterItemSelectedListener<Orientation> {

    override fun onItemSelected(view: View, value: Orientation) {
        val res = (value as Orientation)
        // The event label is the name, lowercased in the default locale.
        Tracker.trackEvent("Library", "click_orientation", res.name.lowercase(Locale.getDefault()), null)
        fragment.viewModel.orientation.value = res
    }
}
