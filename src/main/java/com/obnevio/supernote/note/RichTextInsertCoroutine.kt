/*
 * Runs each action from the action channel on the fragment's CE controller; actions that arrive
 * while the controller is null are dropped.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.comment.viewmodel.CommentViewModel

suspend fun richTextInsertCoroutine(viewModel: CommentViewModel, fragment: SuperNoteFragment) {
    for (action in viewModel.actionChannel) {
        SuperNoteFragment.getCeControllerOf(fragment)?.let {
            action.invoke(it)
        }
    }
}
