/*
 * A click listener for one mention entry. On a tap it passes its AttentionJalsaVan member to the
 * adapter's deleteBlock.
 */
package com.obnevio.supernote.comment.view

import android.view.View

import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

internal class MentionMemberClickListener(
        private val member: AttentionJalsaVan,
        private val adapter: MentionAdapter,
        holder: MentionViewHolder
) : View.OnClickListener {

    override fun onClick(view: View) {
        adapter.deleteBlock(member)
    }
}
