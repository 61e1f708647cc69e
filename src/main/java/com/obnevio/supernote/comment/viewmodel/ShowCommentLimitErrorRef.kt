/*
 * Function object that calls showCommentLimitReached on the CommentViewModelEvents receiver it is
 * given.
 */
package com.obnevio.supernote.comment.viewmodel

internal object ShowCommentLimitErrorRef : (CommentViewModel.CommentViewModelEvents)-> Unit {
    override fun invoke(event : CommentViewModel.CommentViewModelEvents) {
        event.showCommentLimitReached()
    }
}
