/*
 * Click listener that hides the suggest fragment's toolbar, whichever view was clicked.
 */
package com.obnevio.library

import android.view.View

internal class SuggestClickListener(private val fragment: SuggestLibraryFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.hideToolbar()
    }

}
