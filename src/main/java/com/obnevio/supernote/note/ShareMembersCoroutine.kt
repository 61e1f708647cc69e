package com.obnevio.supernote.note

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

/** Body of the coroutine that shares the note with mentioned members and then continues the comment. */
internal class ShareMembersCoroutine(
    private val fragment: SuperNoteFragment,
    private val recipientNeedGrant: List<AttentionJalsaVan>,
) {
    suspend fun shareMembersAndContinueComment() {
        // The new thread is committed only when the mention dialog returns true. After that,
        // resources refresh with the commit result.
        if (fragment.showShareMentionDialog(recipientNeedGrant)) {
            fragment.getCommentViewModelOf().commitNewThread {
                fragment.refreshResourcesAsync(it)
            }
        }
    }
}
