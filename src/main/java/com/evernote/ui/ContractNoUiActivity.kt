package com.evernote.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.draft.NoteIntent
import com.evernote.client.AbstractAccount
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import eldaren.nav.EldarenIntents
import logging.TaggedLogger
import space.NoteAccessHelper

/**
 * Shows nothing itself: opens the note that a note link (the intent's data) names in the note screen (through
 * [ViewNoteTask], which tells when no account holds it), a share link in the web page screen, and closes.
 */
class ContractNoUiActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        val guid = NoteIntent.from(intent).getGuid()
            ?: if (uri != null) NoteAccessHelper.getNoteGuid(NoteAccessHelper.normalizeUri(uri)) else null
        when {
            // the note opens only from an account that holds it; else the task tells that it wasn't found
            guid != null -> ViewNoteTask(this, NoteAccessHelper.NoteAccessResult(uri?.toString(), guid, uri?.toString() ?: guid, guid), intent).call()
            uri != null && NoteAccessHelper.isShareLink(uri) -> startActivity(WebActivity.createIntent(this, uri))
            else -> ToastUtils.showLong(R.string.note_not_found)
        }
        finish()
    }

    /** The account the screen acts for: the one the intent names, else the current one. */
    fun getAccount(): AbstractAccount =
        ServiceLocator.accountManager().getAccountFromIntent(intent) ?: ServiceLocator.accountManager().getAccount()

    /**
     * Opens the note of [noteArgs] in the note screen under [account].
     *
     * @return false when the account doesn't hold that note
     */
    fun viewNote(account: AbstractAccount, noteArgs: NoteAccessHelper.NoteAccessResult): Boolean {
        val guid = noteArgs.noteGuid ?: return false
        val store = account.helperSet
        if (!store.noteExists(guid, false) && !store.noteExists(guid, true)) {
            return false
        }
        startActivity(
            ServiceLocator.accountManager().putAccountInIntent(
                Intent(intent).setAction(Intent.ACTION_VIEW)
                    .setClass(this, EldarenIntents.NoteRouter.getAloneNoteActivity())
                    .putExtra("GUID", guid), account
            )
        )
        return true
    }

    companion object {
        @JvmField
        val LOG: TaggedLogger = TaggedLogger.forClass(ContractNoUiActivity::class.java)
    }
}
