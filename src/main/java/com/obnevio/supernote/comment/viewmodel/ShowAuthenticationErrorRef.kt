/*
 * Forwards to showAuthenticationError; the body matches ShowAuthenticationErrorAction exactly.
 */
package com.obnevio.supernote.comment.viewmodel

internal val ShowAuthenticationErrorRef: (CommentViewModel.CommentViewModelEvents) -> Unit = { it.showAuthenticationError() }
