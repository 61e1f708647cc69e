/*
 * A function object that adds each member passed to it to the view model's reply members.
 */
package com.obnevio.supernote.comment.dialog

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

internal class MemberSelectHandler(private val dialog: SingleThreadDialog) : (AttentionJalsaVan) -> Unit {

    override fun invoke(member: AttentionJalsaVan) {
        dialog.commentViewModel.addReplyMember(member)
    }
}
