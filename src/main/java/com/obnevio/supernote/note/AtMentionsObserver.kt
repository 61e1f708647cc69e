/*
 * Passes each emitted member list to the fragment's comment input view through setAtMentions, and
 * is skipped while that view is null.
 */
package com.obnevio.supernote.note

import androidx.lifecycle.Observer
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

internal class AtMentionsObserver(private val fragment: SuperNoteFragment) :
    Observer<List<AttentionJalsaVan>> {
    override fun onChanged(members: List<AttentionJalsaVan>) {
        fragment.commentInputView?.setAtMentions(members)
    }
}
