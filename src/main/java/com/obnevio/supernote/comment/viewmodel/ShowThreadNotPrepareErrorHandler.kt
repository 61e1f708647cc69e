/*
 * Also forwards to showThreadNotPrepareError, like the Action and Callback values.
 */
package com.obnevio.supernote.comment.viewmodel

internal val ShowThreadNotPrepareErrorHandler: (CommentViewModel.CommentViewModelEvents) -> Unit =
    { it.showThreadNotPrepareError() }
