package com.obnevio.supernote.comment.viewmodel

/** Shows that a comment is being sent. */
internal val ShowSendingRef: (CommentViewModel.CommentViewModelEvents) -> Unit = { it.showSending() }

/** Hides the sending state once the members check is done. */
internal val HideSendingRef: (CommentViewModel.CommentViewModelEvents) -> Unit = { it.hideSending() }

/** Reports that the comment could not be sent. */
internal val ShowSendErrorRef: (CommentViewModel.CommentViewModelEvents) -> Unit = { it.showCommitError() }
