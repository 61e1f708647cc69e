/*
 * A stateless function object that sends an event sink to its quote-not-found handler.
 */
package com.obnevio.supernote.comment.viewmodel

object QuoteNotFoundError : (CommentViewModel.CommentViewModelEvents) -> Unit {
    override fun invoke(event: CommentViewModel.CommentViewModelEvents) =
        event.quoteNotFoundError()
}
