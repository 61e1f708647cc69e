/*
 * Click listener that dismisses the given FontStyleDialog when clicked.
 */
package com.obnevio.supernote.views

import android.view.View

internal class DismissClickListener(private val dialog: FontStyleDialog) : View.OnClickListener {

    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
