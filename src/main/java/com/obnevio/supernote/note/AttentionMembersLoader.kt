package com.obnevio.supernote.note

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class AttentionMembersLoader(
    private val fragment: SuperNoteFragment
) : () -> Unit {
    override fun invoke() {
        // Runs in the fragment's lifecycle scope, so it is cancelled with the lifecycle. Commits
        // the new thread; members who still lack access go to requestMentionMembers.
        fragment.lifecycleScope.launch {
            SuperNoteFragment.getCommentViewModelOf(fragment).commitNewThread {
                fragment.requestMentionMembers(it)
            }
        }
    }
}
