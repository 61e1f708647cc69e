/*
 * Singleton function object that, given a CommentViewModelEvents receiver, calls its
 * dismissCheckMembersLoading.
 */
package com.obnevio.supernote.comment.viewmodel

internal object DismissCheckMembersLoadingAltRef : (CommentViewModel.CommentViewModelEvents)-> Unit {
    override fun invoke( event : CommentViewModel.CommentViewModelEvents) {
        event.dismissCheckMembersLoading()
    }
}
