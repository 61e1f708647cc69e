/*
 * Lets SuggestLibraryFragment serve as the colour-type label source for the filter dialog and as
 * an activity-result callback that feeds its payment handler.
 */
package com.obnevio.library

import androidx.activity.result.ActivityResultCallback
import com.obnevio.library.bean.ColorType
import com.obnevio.library.view.LibraryFilterDialog

class ColorTypeLabelProvider(private val fragment: SuggestLibraryFragment) :
    ActivityResultCallback<Any?>, LibraryFilterDialog.LabelProvider<ColorType> {

    override fun getLabel(item: ColorType): String {
        return fragment.getColorTypeLabel(item)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(result: Any?) {
        // A null or non-Pair result throws here, and the element types are not checked.
        result as Pair<Int, Int?>
        fragment.onPaymentResult(result)
    }
}
