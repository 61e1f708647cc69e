/*
 * Reconciles two comment lists with the Room table and comment files, matching entries by guid.
 * commentsRemote entries act as the stored side that may be deleted, and commentsLocal entries are
 * written in. Each comment is handled one at a time, with a DAO write followed by a file write.
 */
package com.obnevio.eldaren.repository.db

import androidx.annotation.WorkerThread
import app.util.AppUtils.logInfo
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.room.types.CommentState
import com.obnevio.eldaren.repository.file.SolviraFileRepository

/**
 * Deletes stored comments missing from [commentsLocal] (unless still NEW), inserts comments
 * not yet stored, and resets matching comments whose stored state is NORMAL.
 */
@WorkerThread
fun syncComments(commentsLocal: List<SolviraComment>?, commentsRemote: List<SolviraComment>?) {
    // With no local comments, every non-NEW remote comment is deleted.
    if (commentsLocal.isNullOrEmpty()) {
        deleteNonNewComments(commentsRemote)
        return
    }
    if (commentsRemote.isNullOrEmpty()) {
        insertComments(commentsLocal)
        return
    }
    // Example: remote {a, b} and local {b, c}: a is deleted unless NEW, c is inserted, and b is
    // rewritten only when remote b is NORMAL.
    val deletedComments = commentsRemote.filterNot { comment ->
        commentsLocal.any { it.guid == comment.guid }
    }
    deleteNonNewComments(deletedComments)

    val insertComments = commentsLocal.filter {
        commentsRemote.none { comment ->
            it.guid == comment.guid
        }
    }
    insertComments(insertComments)

    // Matches whose remote copy is NEW, UPDATE or DELETE are left untouched; for the rest, the
    // local copy's fields overwrite the row.
    val updateComments = commentsLocal.filter { local ->
        commentsRemote.any { remote ->
            remote.guid == local.guid && remote.state == CommentState.NORMAL
        }
    }
    for (comment in updateComments) {
        comment.state = CommentState.NORMAL
        SolviraCommentRepository.getDao().updateEntity(comment)
        SolviraFileRepository.saveComment(comment.solviraGuid, comment.guid, comment.content)
        logInfo("【批注】更新：${comment.guid}")
    }
}

private fun deleteNonNewComments(deletedComments: List<SolviraComment>?) {
    if (deletedComments.isNullOrEmpty()) {
        return
    }
    val filterNot = deletedComments.filterNot { it.state == CommentState.NEW }
    for (comment in filterNot) {
        SolviraCommentRepository.getDao().deleteEntities(comment)
        SolviraFileRepository.deleteComment(comment.solviraGuid, comment.guid)
        logInfo("【批注】删除批注：${comment.guid}")
    }
}

@WorkerThread
fun insertComments(insertComments: List<SolviraComment>?) {
    if (insertComments.isNullOrEmpty()) {
        return
    }
    for (comment in insertComments) {
        // The incoming state is discarded, so every inserted row starts as NORMAL.
        comment.state = CommentState.NORMAL
        SolviraCommentRepository.getDao().insertEntity(comment)
        SolviraFileRepository.saveComment(comment.solviraGuid, comment.guid, comment.content)
    }
    logInfo("【批注】插入：${insertComments.joinToString(transform = { it.guid })}")
}
