/*
 * Forwards each emitted list of mention candidates to the dialog's comment input; the update is
 * dropped while that view is null.
 */
package com.obnevio.supernote.comment.dialog

import androidx.lifecycle.Observer
import com.obnevio.supernote.comment.domain.entity.AttentionJalsaVan

internal class AtMentionsObserver(private val dialog: SingleThreadDialog) : Observer<List<AttentionJalsaVan>?> {

    override fun onChanged(attentionMembers: List<AttentionJalsaVan>?) {
        dialog.commentInputView?.setAtMentions(attentionMembers)
    }
}
