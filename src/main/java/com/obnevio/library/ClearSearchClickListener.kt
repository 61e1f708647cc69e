/*
 * On click, clears the search by setting the view model's keywords to an empty string.
 */
package com.obnevio.library

import android.view.View

internal class ClearSearchClickListener(private val fragment: SuggestLibraryFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.viewModel.keywords.value = ""
    }

}
