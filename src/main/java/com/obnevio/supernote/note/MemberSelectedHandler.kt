/*
 * Removes the chosen member from the new thread in the fragment's comment view model.
 */
package com.obnevio.supernote.note

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

class MemberSelectedHandler(
    private val fragment: SuperNoteFragment
) : (AttentionJalsaVan) -> Unit {
    override fun invoke(member: AttentionJalsaVan) {
        SuperNoteFragment.getCommentViewModelOf(fragment).removeNewThreadMember(member)
    }
}
