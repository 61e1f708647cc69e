/*
 * Handles a mention deep link. It refreshes the note header, waits, and then asks the comment view
 * model to locate the mentioned thread.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.comment.data.entity.DeepLinkMentionInfo
import kotlinx.coroutines.delay

/**
 * 启动 @ 提及协程，定位到指定的回复.
 */
class MentionScrollCoroutine(
    private val mentionInfo: DeepLinkMentionInfo,
    private val fragment: SuperNoteFragment
) {
    /**
     * 定位到指定评论.
     */
    suspend fun scroll() {
        fragment.refreshNoteHeader()
        // The delay suspends without blocking a thread. If the calling coroutine is cancelled
        // during the 600 ms, the thread lookup never runs.
        delay(600L)
        fragment.getCommentViewModelOf().locateThread(mentionInfo.threadGuid, false)
    }
}
