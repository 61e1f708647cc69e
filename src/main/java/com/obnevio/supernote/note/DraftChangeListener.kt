/*
 * Handles every draft event the same way, by calling showFreeTrialMessage on the fragment, so
 * saves, discards, state changes, errors and resets all refresh that message and ignore their
 * details.
 */
package com.obnevio.supernote.note

import draft.DraftSaveResult
import com.evernote.note.composer.draft.NoteDraft

internal class DraftChangeListener(private val fragment: SuperNoteFragment) :
    NoteDraft.DraftListener {
    override fun onDraftSaved(result: DraftSaveResult) {
        fragment.showFreeTrialMessage()
    }

    override fun onDraftDiscarded() {
        fragment.showFreeTrialMessage()
    }

    override fun onDraftStateChanged() {
        fragment.showFreeTrialMessage()
    }

    override fun onDraftError(message: String) {
        fragment.showFreeTrialMessage()
    }

    override fun onDraftReset() {
        fragment.showFreeTrialMessage()
    }
}
