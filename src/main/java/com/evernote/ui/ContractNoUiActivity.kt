package com.evernote.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.draft.NoteIntent
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import eldaren.nav.EldarenIntents
import space.NoteAccessHelper

/**
 * Shows nothing itself: opens the note that a note link (the intent's data) names in the note screen, a share link in
 * the web page screen, and closes.
 */
class ContractNoUiActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        val guid = NoteIntent.from(intent).getGuid()
            ?: if (uri != null) NoteAccessHelper.getNoteGuid(NoteAccessHelper.normalizeUri(uri)) else null
        when {
            guid != null -> startActivity(
                Intent(intent).setAction(Intent.ACTION_VIEW)
                    .setClass(this, EldarenIntents.NoteRouter.getAloneNoteActivity())
                    .putExtra("GUID", guid)
            )
            uri != null && NoteAccessHelper.isShareLink(uri) -> startActivity(WebActivity.createIntent(this, uri))
            else -> ToastUtils.showLong(R.string.note_not_found)
        }
        finish()
    }
}
