/*
 * Forwards to dismissCheckMembersLoading, with the same body as DismissCheckMembersLoadingAction.
 */
package com.obnevio.supernote.comment.viewmodel

internal val DismissCheckMembersLoadingRef: (CommentViewModel.CommentViewModelEvents) -> Unit =
    { it.dismissCheckMembersLoading() }
