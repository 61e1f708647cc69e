package com.obnevio.supernote.note

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

/** Body of the coroutine that shares the note with mentioned members and then continues the comment. */
internal class ShareMembersCoroutine(
    private val fragment: SuperNoteFragment,
    private val recipientNeedGrant: List<AttentionJalsaVan>,
) {
    suspend fun shareMembersAndContinueComment() {
        // The new thread is committed only when the mention dialog returns true. Members who
        // still lack access after the commit are asked for again.
        if (fragment.showShareToMentionMembersDialog(recipientNeedGrant)) {
            fragment.getCommentViewModelOf().commitNewThread {
                fragment.requestMentionMembers(it)
            }
        }
    }
}
