/*
 * Passes each edit of the new-thread text, which may be null, to the comment view model's
 * setNewThreadText.
 */
package com.obnevio.supernote.note

import android.text.Editable

class ContentChangeHandler(
    private val fragment: SuperNoteFragment
) : (Editable?) -> Unit {
    override fun invoke(editable: Editable?) {
        SuperNoteFragment.getCommentViewModelOf(fragment).setNewThreadText(editable)
    }
}
