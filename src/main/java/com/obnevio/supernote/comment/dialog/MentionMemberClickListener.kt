/*
 * Forwards each click to a new MentionMemberClickListener built by the adapter for the stored
 * member, so that inner listener decides what a member click does.
 */
package com.obnevio.supernote.comment.dialog

import android.view.View
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

internal class MentionMemberClickListener constructor(
    private val member: AttentionJalsaVan,
    private val adapter: MentionListDialog.MentionMemberAdapter,
    holder: MentionListDialog.MentionMemberViewHolder
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.MentionMemberClickListener(member).onClick(v)
    }
}
