/*
 * A callback that launches the all-threads dialog coroutine in the fragment's lifecycle scope, so
 * the coroutine is cancelled when that lifecycle is destroyed.
 */
package com.obnevio.supernote.note

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ShowAllThreadsLauncher(private val fragment: SuperNoteFragment) : () -> Unit {
    override fun invoke() {
        fragment.lifecycleScope.launch { ShowAllThreadDialogCoroutine(fragment).showAllThreadDialog() }
    }
}
