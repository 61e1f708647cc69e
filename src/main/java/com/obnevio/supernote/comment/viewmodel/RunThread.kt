/*
 * Extension on the command dispatcher whose command info and editing state both come from the
 * comment view model.
 */
package com.obnevio.supernote.comment.viewmodel

import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.note.composer.richtext.command.CeCommandDispatcher

/**
 * Sends a reply, or the edited comment when one is being edited, then reloads the thread.
 */
suspend fun CeCommandDispatcher.runThread(thread: CommentThread,model:CommentViewModel,doneBlock:()->Unit){
    val editComment = model.editingComment.value
    if (editComment == null) {
        replyThread(CommentViewModel.buildReplyThreadInfo(model, thread))
    }
    if (editComment != null){
        if (editComment.versionSupport){
            this.editComment(CommentViewModel.buildEditCommentInfo(model, thread, editComment))
        }else{
            // An unsupported version only raises an error event, yet still falls through to the
            // reset and reload below.
            model.execute(model.eventChannel , ShowVersionNotSupportError)
        }
    }
    // Runs after either branch; a throwing dispatch skips this step, the reload and doneBlock.
    model.clearReplyState()
    with(model) { reloadCurrentThread() }
    doneBlock.invoke()
}
