/*
 * Handles a colour-type pick in the filter dialog by logging an analytics event and then storing
 * the choice in the view model's colorType.
 */
package com.obnevio.library

import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.library.bean.ColorType
import com.obnevio.library.view.LibraryFilterDialog
import java.util.Locale

class ColorTypeSelectedListener(private val fragment: SuggestLibraryFragment) :
    LibraryFilterDialog.OnFilterItemSelectedListener<ColorType> {

    override fun onItemSelected(view: View, value: ColorType) {
        val res = (value as ColorType)
        // The event label is the item's name, lowercased in the default locale.
        Tracker.trackEvent("Library", "click_color_type", res.name.lowercase(Locale.getDefault()), null)
        fragment.viewModel.colorType.value = res
    }
}
