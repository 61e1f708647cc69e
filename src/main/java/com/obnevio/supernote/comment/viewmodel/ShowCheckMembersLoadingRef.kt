/*
 * Lambda that calls showCheckMembersLoading on the events receiver passed in.
 */
package com.obnevio.supernote.comment.viewmodel

internal val ShowCheckMembersLoadingRef: (CommentViewModel.CommentViewModelEvents) -> Unit = { it.showCheckMembersLoading() }
