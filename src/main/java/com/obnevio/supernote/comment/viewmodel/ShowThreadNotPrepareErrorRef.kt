/*
 * One-line lambda with the same showThreadNotPrepareError call as the Action, Callback and Handler
 * values.
 */
package com.obnevio.supernote.comment.viewmodel

internal val ShowThreadNotPrepareErrorRef: (CommentViewModel.CommentViewModelEvents) -> Unit = { it.showThreadNotPrepareError() }
