/*
 * Shows the share prompt for members who need a grant, and fetches the attention members again
 * only when that suspending call returns true.
 */
package com.obnevio.supernote.comment.dialog

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

internal suspend fun SingleThreadDialog.shareMembersCoroutine(recipientNeedGrant: List<AttentionJalsaVan>) {
    if (showShareToMentionMembers(recipientNeedGrant)) {
        fetchAttentionMembers()
    }
}
