/*
 * A stateless function object that sends an event sink to its version-not-supported error handler.
 */
package com.obnevio.supernote.comment.viewmodel

object ShowVersionNotSupportError : (CommentViewModel.CommentViewModelEvents) -> Unit {
    override fun invoke(event: CommentViewModel.CommentViewModelEvents) = event.showVersionNotSupportError()
}
