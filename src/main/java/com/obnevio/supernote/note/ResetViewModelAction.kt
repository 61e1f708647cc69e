/*
 * When invoked, it clears the new-thread state in the comment view model.
 */
package com.obnevio.supernote.note

internal class ResetViewModelAction(private val fragment: SuperNoteFragment) :
    () -> Unit {
    override fun invoke() {
        fragment.getCommentViewModelOf().clearNewThreadState()
    }
}
