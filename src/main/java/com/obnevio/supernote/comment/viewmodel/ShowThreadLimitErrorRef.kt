/*
 * Function object that calls showThreadLimitError on the CommentViewModelEvents receiver it is
 * given.
 */
package com.obnevio.supernote.comment.viewmodel

internal object ShowThreadLimitErrorRef : (CommentViewModel.CommentViewModelEvents)->Unit {
    override fun invoke(event : CommentViewModel.CommentViewModelEvents) {
        event.showThreadLimitError()
    }
}
