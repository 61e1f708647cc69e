package com.evernote.note.composer.richtext.ce.beans

import com.evernote.util.ServiceLocator

/**
 * One comment of a thread. author is the user id of its writer. auditStatus: 0 in review and
 * hidden, 1 visible, 2 visible to its author only. mainComment marks the earliest comment of its
 * thread (set by CommentThread.findMainComment).
 */
data class Comment(
        val guid: String = "",
        val text: String? = null,
        val author: Int = 0,
        val createTime: Long = 0L,
        val updateTime: Long = 0L,
        val auditStatus: Int = 1,
        val mentions: List<MentionUser> = emptyList(),
        val versionSupport: Boolean = true
) {
    var mainComment: Boolean = false

    /** Only its writer may edit or delete a comment. */
    val canEdit: Boolean
        get() = author == ServiceLocator.accountManager().account.userId
}
