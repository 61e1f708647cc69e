package com.obnevio.supernote.comment.viewmodel

/**
 * Reusable callback for model.execute that hides the member-check loading indicator.
 */
internal object DismissCheckMembersLoadingRef :  (CommentViewModel.CommentViewModelEvents)->Unit {
    override fun invoke(event : CommentViewModel.CommentViewModelEvents) {
        event.dismissCheckMembersLoading()
    }
}
