/*
 * A click on the attached view opens the fragment's single-thread dialog.
 */
package com.obnevio.supernote.note

import android.view.View

internal class EditClickListener(private val fragment: SuperNoteFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        fragment.openSingleThreadDialog()
    }
}
