package com.obnevio.supernote.note

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class AttentionMembersLoader(
    private val fragment: SuperNoteFragment
) : () -> Unit {
    override fun invoke() {
        // Runs in the fragment's lifecycle scope, so it is cancelled with the lifecycle. Loaded
        // members trigger a resource refresh.
        fragment.lifecycleScope.launch {
            SuperNoteFragment.getCommentViewModelOf(fragment).loadAttentionMembers {
                SuperNoteFragment.refreshResourcesAsync(fragment, it)
            }
        }
    }
}
