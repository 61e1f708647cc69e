package com.evernote.ui.helper

import com.evernote.client.AbstractAccount
import com.evernote.util.ServiceLocator
import io.reactivex.Single

/**
 * Finds the account that holds a note, for opening the note in the right account: the given
 * account is asked first, then the other signed-in accounts.
 */
class NoteEditorHelper private constructor(private val noteGuid: String?, private val account: AbstractAccount?) {

    /** The account holding the note, or [fallback] when none does. */
    fun withFallback(fallback: AbstractAccount): Single<AbstractAccount> = Single.fromCallable { findAccount() ?: fallback }

    private fun findAccount(): AbstractAccount? {
        if (noteGuid == null) {
            return null
        }
        val candidates = ArrayList<AbstractAccount>()
        account?.let { candidates.add(it) }
        for (other in ServiceLocator.accountManager().getAccounts()) {
            if (other != account) {
                candidates.add(other)
            }
        }
        return candidates.firstOrNull { holdsNote(it) }
    }

    private fun holdsNote(candidate: AbstractAccount): Boolean {
        val store = candidate.helperSet
        return store.noteExists(noteGuid, false) || store.noteExists(noteGuid, true)
    }

    companion object {
        @JvmStatic
        fun create(noteGuid: String?, account: AbstractAccount?): NoteEditorHelper = NoteEditorHelper(noteGuid, account)
    }
}
