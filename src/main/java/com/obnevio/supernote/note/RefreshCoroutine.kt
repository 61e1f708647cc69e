/*
 * Calls updateNoteView once per refresh channel event, ignoring the event's value, until the
 * channel closes.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.comment.viewmodel.CommentViewModel

suspend fun refreshCoroutine(viewModel: CommentViewModel, fragment: SuperNoteFragment) {
    for (event in viewModel.refreshChannel) {
        fragment.updateNoteView()
    }
}
