package com.obnevio.supernote.note

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

/** Adds a selected member to the new thread. */
internal class AttentionMemberSelectedHandler(private val fragment: SuperNoteFragment) :
    (AttentionJalsaVan) -> Unit {
    override fun invoke(selectedMember: AttentionJalsaVan) {
        // The member goes into the pending new-thread state, not into an existing thread.
        fragment.getCommentViewModelOf().addNewThreadMember(selectedMember)
    }
}
