/*
 * Lambda that calls showAuthenticationError on whichever events receiver invokes it.
 */
package com.obnevio.supernote.comment.viewmodel

internal val ShowAuthenticationErrorAction: (CommentViewModel.CommentViewModelEvents) -> Unit =
    { it.showAuthenticationError() }
