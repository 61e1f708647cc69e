/*
 * Lambda that calls dismissCheckMembersLoading on the events receiver it is given.
 */
package com.obnevio.supernote.comment.viewmodel

internal val DismissCheckMembersLoadingAction: (CommentViewModel.CommentViewModelEvents) -> Unit =
    { it.dismissCheckMembersLoading() }
