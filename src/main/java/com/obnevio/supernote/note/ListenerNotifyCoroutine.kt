/*
 * Drains the event channel and gives each listener the fragment's comment callback, until the
 * channel closes.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.comment.viewmodel.CommentViewModel

suspend fun listenerNotifyCoroutine(viewModel: CommentViewModel, fragment: SuperNoteFragment) {
    for (listener in viewModel.eventChannel) {
        listener.invoke(SuperNoteFragment.getCommentViewModelCallback(fragment))
    }
}
