package com.obnevio.supernote.note

import draft.DraftSaveResult
import com.evernote.note.composer.draft.NoteDraft

/**
 * Every draft event, including errors and resets, shows the same free-trial toast. The result and
 * message are ignored.
 */
internal class DraftChangeListener(private val fragment: SuperNoteFragment) :
    NoteDraft.DraftListener {
    override fun onDraftSaved(result: DraftSaveResult) {
        fragment.showFreeTrialToast()
    }

    override fun onDraftDiscarded() {
        fragment.showFreeTrialToast()
    }

    override fun onDraftStateChanged() {
        fragment.showFreeTrialToast()
    }

    override fun onDraftError(message: String) {
        fragment.showFreeTrialToast()
    }

    override fun onDraftReset() {
        fragment.showFreeTrialToast()
    }
}
