package com.obnevio.supernote.comment.viewmodel

/**
 * Reusable callback for model.execute that shows the member-check loading indicator.
 */
internal object ShowCheckMembersLoadingRef :  (CommentViewModel.CommentViewModelEvents)->Unit {
    override fun invoke(event : CommentViewModel.CommentViewModelEvents) {
        event.showCheckMembersLoading()
    }
}
